/*
 * Collects sort rules for XmlSorter as a map from the path of an element whose children get
 * reordered to the ordered list of sort keys for those children. Callers give the path of the
 * elements to be sorted, such as "/catalog/book", and each addSort overload strips the last step
 * to get the map key, so rules for siblings share one entry. The public and overloads fill in
 * SortParameter's default type or order where it is left out, and they return this for chaining.
 */
package com.cydavan.xml;

import java.util.HashMap;

public class SortBy extends HashMap<String, SortParameterSet> {
	private static final long serialVersionUID = -906296651708142749L;

	public SortBy() {
		super();
	}

	public SortBy(String elementToSortPath, String fieldToSortByPath,
			SortByType fieldToSortByType, SortByOrder fieldToSortByOrder) {
		super();
		addSort(elementToSortPath, fieldToSortByPath, fieldToSortByType,
				fieldToSortByOrder);
	}

	public SortBy and(String elementToSortPath, String fieldToSortByPath,
			SortByType fieldToSortByType, SortByOrder fieldToSortByOrder) {
		addSort(elementToSortPath, fieldToSortByPath, fieldToSortByType,
				fieldToSortByOrder);
		return this;
	}

	public SortBy and(String elementToSortPath, String fieldToSortByPath,
			SortByType fieldToSortByType) {
		addSort(elementToSortPath, fieldToSortByPath, fieldToSortByType);
		return this;
	}

	public SortBy and(String elementToSortPath, String fieldToSortByPath,
			SortByOrder fieldToSortByOrder) {
		addSort(elementToSortPath, fieldToSortByPath, fieldToSortByOrder);
		return this;
	}

	public SortBy and(String elementToSortPath, String fieldToSortByPath) {
		addSort(elementToSortPath, fieldToSortByPath);
		return this;
	}

	/**
	 * A rule for a parent that already has an entry is appended after the earlier ones, so it
	 * becomes a later, lower-priority xsl:sort key; identical rules are kept twice rather than
	 * merged.
	 */
	private void addSort(String elementToSortPath, String fieldToSortByPath,
			SortByType fieldToSortByType, SortByOrder fieldToSortByOrder) {
		String parentPath = getParentPath(elementToSortPath);
		if (this.containsKey(parentPath))
			this.get(parentPath).add(
					new SortParameter(fieldToSortByPath, fieldToSortByType,
							fieldToSortByOrder));
		else
			this.put(getParentPath(elementToSortPath), new SortParameterSet(
					new SortParameter[] { new SortParameter(
							fieldToSortByPath, fieldToSortByType,
							fieldToSortByOrder) }));
	}

	private void addSort(String elementToSortPath, String fieldToSortByPath,
			SortByType fieldToSortByType) {
		String parentPath = getParentPath(elementToSortPath);
		if (this.containsKey(parentPath))
			this.get(parentPath).add(
					new SortParameter(fieldToSortByPath, fieldToSortByType,
							SortParameter.DEFAULT_ORDER));
		else
			this.put(getParentPath(elementToSortPath), new SortParameterSet(
					new SortParameter[] { new SortParameter(
							fieldToSortByPath, fieldToSortByType,
							SortParameter.DEFAULT_ORDER) }));
	}

	private void addSort(String elementToSortPath, String fieldToSortByPath,
			SortByOrder fieldToSortByOrder) {
		String parentPath = getParentPath(elementToSortPath);
		if (this.containsKey(parentPath))
			this.get(parentPath).add(
					new SortParameter(fieldToSortByPath,
							SortParameter.DEFAULT_TYPE, fieldToSortByOrder));
		else
			this.put(getParentPath(elementToSortPath), new SortParameterSet(
					new SortParameter[] { new SortParameter(
							fieldToSortByPath, SortParameter.DEFAULT_TYPE,
							fieldToSortByOrder) }));
	}

	private void addSort(String elementToSortPath, String fieldToSortByPath) {
		String parentPath = getParentPath(elementToSortPath);
		if (this.containsKey(parentPath))
			this.get(parentPath).add(
					new SortParameter(fieldToSortByPath,
							SortParameter.DEFAULT_TYPE,
							SortParameter.DEFAULT_ORDER));
		else
			this.put(getParentPath(elementToSortPath), new SortParameterSet(
					new SortParameter[] { new SortParameter(
							fieldToSortByPath, SortParameter.DEFAULT_TYPE,
							SortParameter.DEFAULT_ORDER) }));
	}

	/**
	 * Removes the final slash and the name after it with a regex anchored at the end:
	 * "/catalog/book" gives "/catalog", and "/catalog" gives the empty string. A path with no
	 * slash, or one ending in a slash, does not match and comes back unchanged.
	 */
	protected static String getParentPath(String path) {
		return path.replaceAll("/[^/]+$", "");
	}
}
