/*
 * Holds one sort key for XmlSorter: an XPath evaluated against each child being sorted, plus its
 * data type and direction, which are written together into one xsl:sort element.
 */
package com.cydavan.xml;

public class SortParameter {
	/**
	 * Used for whatever a constructor or SortBy overload leaves out, so an unqualified key sorts
	 * as ascending text.
	 */
	public static final SortByType DEFAULT_TYPE = SortByType.TEXT;
	public static final SortByOrder DEFAULT_ORDER = SortByOrder.ASCENDING;

	private String sortByPath;
	private SortByType sortByType;
	private SortByOrder sortByOrder;

	/**
	 * Leaves all three fields null; getSortXslt calls toString on the type and order, so both must
	 * be set before the key is used.
	 */
	public SortParameter() {
		super();
	}

	public SortParameter(String sortByPath, SortByType sortByType,
			SortByOrder sortByOrder) {
		super();
		this.sortByPath = sortByPath;
		this.sortByType = sortByType;
		this.sortByOrder = sortByOrder;
	}

	public SortParameter(String sortByPath, SortByType sortByType) {
		super();
		this.sortByPath = sortByPath;
		this.sortByType = sortByType;
		this.sortByOrder = DEFAULT_ORDER;
	}

	public SortParameter(String sortByPath) {
		super();
		this.sortByPath = sortByPath;
		this.sortByType = DEFAULT_TYPE;
		this.sortByOrder = DEFAULT_ORDER;
	}

	public String getSortByPath() {
		return sortByPath;
	}

	public void setSortByPath(String sortByPath) {
		this.sortByPath = sortByPath;
	}

	public SortByType getSortByType() {
		return sortByType;
	}

	public void setSortByType(SortByType sortByType) {
		this.sortByType = sortByType;
	}

	public SortByOrder getSortByOrder() {
		return sortByOrder;
	}

	public void setSortByOrder(SortByOrder sortByOrder) {
		this.sortByOrder = sortByOrder;
	}
}
