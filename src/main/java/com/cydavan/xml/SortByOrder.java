/*
 * Sort direction whose toString yields the lowercase word written into an xsl:sort order
 * attribute.
 */
package com.cydavan.xml;

public enum SortByOrder {
	ASCENDING("ascending"), DESCENDING("descending");

	private String textValue;

	private SortByOrder(String textValue) {
		this.textValue = textValue;
	}

	public String toString() {
		return textValue;
	}
}
