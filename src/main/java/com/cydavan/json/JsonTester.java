/*
 * Test assertions that compare JSON documents by converting both sides to XML and comparing the
 * XML strings after normalizing or pretty-printing them, optionally filtering out given paths
 * first. Conversion uses either the generic JSON-to-XML converter or JAXB binding to a supplied
 * class, which then decides the XML shape. A mismatch throws an AssertionError with no message, so
 * the caller sees only that the documents differ.
 */
package com.cydavan.json;

import com.cydavan.xml.SortBy;
import com.cydavan.xml.XmlFilterer;
import com.cydavan.xml.XmlNormalizer;
import com.cydavan.xml.XmlSorter;
import com.cydavan.xmljson.JaxbSerializer;
import com.cydavan.xmljson.JsonXmlConverter;
import com.cydavan.xmljson.MediaType;

public class JsonTester {

	/**
	 * Both sides pass through the same conversion and normalization, so equal strings mean the
	 * documents match after whatever XmlNormalizer.normalize discards.
	 */
	public static void assertEqualsIgnoreFormatAndOrder(String expectedJson, String actualJson) {
		// Convert to XML and then ignore Format and order
		String expectedXml = JsonXmlConverter.convertToXml(expectedJson);
		String actualXml = JsonXmlConverter.convertToXml(actualJson);
		String normExpectedXml = XmlNormalizer.normalize(expectedXml);
		String normActualXml = XmlNormalizer.normalize(actualXml);

		if (!normExpectedXml.equals(normActualXml)) {
			throw new AssertionError();
		}

	}

	/**
	 * Filtering runs before normalizing on each side, so the ignored paths are matched against the
	 * converted XML rather than the JSON, and they drop out of the comparison.
	 */
	public static void assertEqualsIgnoreFormatAndOrder(String expectedJson, String actualJson, String[] pathsToIgnore) {
		String expectedXml = JsonXmlConverter.convertToXml(expectedJson);
		String actualXml = JsonXmlConverter.convertToXml(actualJson);
		String normExpectedXml = XmlNormalizer.normalize(XmlFilterer.filter(expectedXml, pathsToIgnore));
		String normActualXml = XmlNormalizer.normalize(XmlFilterer.filter(actualXml, pathsToIgnore));

		if (!normExpectedXml.equals(normActualXml)) {
			throw new AssertionError();
		}
	}

	/**
	 * Binds both inputs to clazz via JAXB instead of the generic converter, so the XML that is
	 * filtered and compared follows that class's mapping.
	 */
	public static <T> void assertEqualsIgnoreFormatAndOrder(String expectedJson, String actualJson,
			String[] pathsToIgnore, Class<T> clazz) {
		String expectedXml = JaxbSerializer.convertSerialization(expectedJson, clazz, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML);
		String actualXml = JaxbSerializer.convertSerialization(actualJson, clazz, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML);
		String normExpectedXml = XmlNormalizer.normalize(XmlFilterer.filter(expectedXml, pathsToIgnore));
		String normActualXml = XmlNormalizer.normalize(XmlFilterer.filter(actualXml, pathsToIgnore));

		if (!normExpectedXml.equals(normActualXml)) {
			throw new AssertionError();
		}
	}

	/**
	 * Same as the order-ignoring variant except that XmlNormalizer.prettyPrint replaces normalize,
	 * so the comparison is only as lenient as that reformatting.
	 */
	public static void assertEqualsIgnoreFormat(String expectedJson, String actualJson) {
		// Convert to XML and then ignore Format
		String expectedXml = JsonXmlConverter.convertToXml(expectedJson);
		String actualXml = JsonXmlConverter.convertToXml(actualJson);
		String prettyExpectedXml = XmlNormalizer.prettyPrint(expectedXml);
		String prettyActualXml = XmlNormalizer.prettyPrint(actualXml);

		if (!prettyExpectedXml.equals(prettyActualXml)) {
			throw new AssertionError();
		}

	}

	public static void assertEqualsIgnoreFormat(String expectedJson, String actualJson, String[] pathsToIgnore) {
		String expectedXml = JsonXmlConverter.convertToXml(expectedJson);
		String actualXml = JsonXmlConverter.convertToXml(actualJson);
		String prettyExpectedXml = XmlNormalizer.prettyPrint(XmlFilterer.filter(expectedXml, pathsToIgnore));
		String prettyActualXml = XmlNormalizer.prettyPrint(XmlFilterer.filter(actualXml, pathsToIgnore));

		if (!prettyExpectedXml.equals(prettyActualXml)) {
			throw new AssertionError();
		}
	}

	public static <T> void assertEqualsIgnoreFormat(String expectedJson, String actualJson, String[] pathsToIgnore,
			Class<T> clazz) {
		String expectedXml = JaxbSerializer.convertSerialization(expectedJson, clazz, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML);
		String actualXml = JaxbSerializer.convertSerialization(actualJson, clazz, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML);
		String prettyExpectedXml = XmlNormalizer.prettyPrint(XmlFilterer.filter(expectedXml, pathsToIgnore));
		String prettyActualXml = XmlNormalizer.prettyPrint(XmlFilterer.filter(actualXml, pathsToIgnore));

		if (!prettyExpectedXml.equals(prettyActualXml)) {
			throw new AssertionError();
		}
	}

	/**
	 * Converts the JSON to XML and delegates the ordering check to XmlSorter.isSorted with the
	 * given SortBy.
	 */
	public static void assertIsOrdered(String json, SortBy sortBy) {
		String xml = JsonXmlConverter.convertToXml(json);
		boolean isOrdered = XmlSorter.isSorted(xml, sortBy);
		if (!isOrdered) {
			throw new AssertionError();
		}
	}

	public static <T> void assertIsOrdered(String json, SortBy sortBy, Class<T> clazz,
			boolean treatJsonAsArrayOfClazzObjects) {
		String xml = null;
		// When the flag is true, the JSON is converted as a list of clazz objects; otherwise it is
		// converted as a single clazz object.
		if (treatJsonAsArrayOfClazzObjects) {
			xml = JaxbSerializer.convertListSerialization(json, clazz, MediaType.APPLICATION_JSON,
					MediaType.APPLICATION_XML);
		} else {
			xml = JaxbSerializer.convertSerialization(json, clazz, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML);
		}
		
		boolean isOrdered = XmlSorter.isSorted(xml, sortBy);
		if (!isOrdered) {
			throw new AssertionError();
		}
	}

}
