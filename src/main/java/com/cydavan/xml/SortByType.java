/*
 * Sort data type whose toString yields the lowercase word written into an xsl:sort data-type
 * attribute.
 */
package com.cydavan.xml;

public enum SortByType {
	TEXT("text"), NUMBER("number"), QNAME("qname");

	private String textValue;

	private SortByType(String textValue) {
		this.textValue = textValue;
	}

	public String toString() {
		return textValue;
	}
}
