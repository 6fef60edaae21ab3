package com.cydavan.xml;

/**
 * Each assertion throws an AssertionError with no message when the inputs differ.
 */
public class XmlTester {

	/*
	 * Pass test if expectedXml and actualXml match regardless of element order
	 * or formatting.
	 * 
	 * @param expectedXml @param actualXml
	 */
	public static void assertEqualsIgnoreFormatAndOrder(String expectedXml,
			String actualXml) {
		// Malformed expected XML makes normalize return null, so equals throws
		// NullPointerException. Malformed actual XML just fails the assertion.
		String normExpectedXml = XmlNormalizer.normalize(expectedXml);
		String normActualXml = XmlNormalizer.normalize(actualXml);
		if (!normExpectedXml.equals(normActualXml))
			throw new AssertionError();
	}
	/*
	 * Pass test if expectedXml and actualXml match regardless of element order
	 * or formatting after filtering
	 * 
	 * @param expectedXml @param actualXml
	 * @param pathsToIgnore
	 */
	public static void assertEqualsIgnoreFormatAndOrder(String expectedXml,
			String actualXml, String[] pathsToIgnore) {
		// Filtering comes before normalizing, so ignored nodes cannot shift how their siblings
		// sort.
		String normExpectedXml = XmlNormalizer.normalize(XmlFilterer.filter(expectedXml, pathsToIgnore));
		String normActualXml = XmlNormalizer.normalize(XmlFilterer.filter(actualXml, pathsToIgnore));
		if (!normExpectedXml.equals(normActualXml))
			throw new AssertionError();
	}

	/*
	 * Pass test if expectedXml and actualXml match regardless of formatting.
	 * 
	 * @param expectedXml @param actualXml
	 */
	public static void assertEqualsIgnoreFormat(String expectedXml,
			String actualXml) {
		// Child order still matters here; only whitespace and layout are ignored.
		String prettyExpectedXml = XmlNormalizer.prettyPrint(expectedXml);
		String prettyActualXml = XmlNormalizer.prettyPrint(actualXml);
		if (!prettyExpectedXml.equals(prettyActualXml))
			throw new AssertionError();
	}

	/*
	 * Pass test if expectedXml and actualXml match regardless of formatting
	 * after filtering.
	 * 
	 * @param expectedXml @param actualXml
	 */
	public static void assertEqualsIgnoreFormat(String expectedXml,
			String actualXml, String[] pathsToIgnore) {
		String prettyExpectedXml = XmlNormalizer.prettyPrint(XmlFilterer.filter(expectedXml, pathsToIgnore));
		String prettyActualXml = XmlNormalizer.prettyPrint(XmlFilterer.filter(actualXml, pathsToIgnore));
		if (!prettyExpectedXml.equals(prettyActualXml))
			throw new AssertionError();
	}

	/*
	 * Pass test if xml is ordered
	 * according to sort parameter set sortBy.
	 * 
	 * @param xml
	 * @param sortBy object describing how to order the xml
	 */
	public static void assertIsOrdered(String xml, SortBy sortBy) {
		// The XML counts as ordered when sorting it with sortBy changes nothing after
		// pretty-printing.
		boolean isOrdered = XmlSorter.isSorted(xml, sortBy);
		if (!isOrdered)
			throw new AssertionError();
	}
}
