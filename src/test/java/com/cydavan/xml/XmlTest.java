/*
 * Exercises the XML helpers on small documents. It covers the equality asserts with and without
 * element order and with ignore paths, the order assert and the sorter, normalizing and pretty
 * printing, filtering nodes out, and the null each helper gives for malformed input.
 */
package com.cydavan.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.jdom2.Element;
import org.junit.Test;

public class XmlTest {
	private static final String XML = "<a x='1' y='2'><b>1</b><c t='9'>2</c></a>";
	/**
	 * REORDERED differs from XML in attribute order, child order, whitespace and in t, which is 8
	 * instead of 9.
	 */
	private static final String REORDERED = "<a y='2' x='1'>\n  <c t='8'>2</c>\n  <b>1</b>\n</a>";
	private static final String ITEMS = "<items><item id='2'><n>b</n></item><item id='10'><n>a</n></item></items>";

	@Test
	public void equalsIgnoreFormatAndOrder() {
		// With t set back to 9, only order and layout differ.
		XmlTester.assertEqualsIgnoreFormatAndOrder(XML, REORDERED.replace("'8'", "'9'"));
		XmlTester.assertEqualsIgnoreFormatAndOrder(XML, REORDERED, new String[] { "c/@t" });
		assertThrows(AssertionError.class, () -> XmlTester.assertEqualsIgnoreFormatAndOrder(XML, REORDERED));
		// Ignoring b leaves the difference in t in place.
		assertThrows(AssertionError.class,
				() -> XmlTester.assertEqualsIgnoreFormatAndOrder(XML, REORDERED, new String[] { "b" }));
	}

	@Test
	public void equalsIgnoreFormat() {
		// Same element order as XML, but with extra spaces between attributes, indented children
		// and a t of 8.
		String reformatted = "<a x='1'  y='2'>\n  <b>1</b>\n  <c t='8'>2</c>\n</a>";
		XmlTester.assertEqualsIgnoreFormat(XML, reformatted.replace("'8'", "'9'"));
		XmlTester.assertEqualsIgnoreFormat(XML, reformatted, new String[] { "@t" });
		// REORDERED puts c before b, which this assert does not accept even with t ignored.
		assertThrows(AssertionError.class,
				() -> XmlTester.assertEqualsIgnoreFormat(XML, REORDERED, new String[] { "@t" }));
		assertThrows(AssertionError.class, () -> XmlTester.assertEqualsIgnoreFormat(XML, reformatted));
	}

	@Test
	public void assertIsOrdered() {
		// n runs b then a, so descending text holds; in the next check the added @id key never
		// decides, since the n values differ.
		XmlTester.assertIsOrdered(ITEMS, new SortBy("/items/item", "n", SortByType.TEXT, SortByOrder.DESCENDING));
		XmlTester.assertIsOrdered(ITEMS, new SortBy("/items/item", "n", SortByType.TEXT, SortByOrder.DESCENDING)
				.and("/items/item", "@id", SortByType.NUMBER));
		// The ids 2 then 10 are ascending as numbers, so a descending numeric order fails.
		assertThrows(AssertionError.class, () -> XmlTester.assertIsOrdered(ITEMS,
				new SortBy().and("/items/item", "@id", SortByType.NUMBER, SortByOrder.DESCENDING)));
	}

	@Test
	public void sortAndIsSorted() {
		SortBy byNumber = new SortBy().and("/items/item", "@id", SortByType.NUMBER, SortByOrder.DESCENDING);
		String sorted = XmlSorter.sort(ITEMS, byNumber);
		// After sorting, the item with id 10 comes before the one with id 2.
		assertTrue(sorted.indexOf("\"10\"") < sorted.indexOf("\"2\""));
		assertTrue(XmlSorter.isSorted(sorted, byNumber));
		assertFalse(XmlSorter.isSorted(ITEMS, byNumber));
		// As text, "10" sorts before "2", so descending keeps the input order.
		assertTrue(XmlSorter.isSorted(ITEMS, new SortBy().and("/items/item", "@id", SortByOrder.DESCENDING)));
	}

	@Test
	public void normalizeAndPrettyPrint() {
		// Normalizing yields one form regardless of child order, attribute order, whitespace or
		// empty-element syntax.
		assertEquals(XmlNormalizer.normalize("<a><c/><b q='&quot;' p='1'/></a>"),
				XmlNormalizer.normalize("<a>\n <b p='1' q='&quot;'></b><c/></a>"));
		String pretty = XmlNormalizer.prettyPrint("<a><b>1</b></a>");
		// Pretty printing a text adds the UTF-8 declaration and indents by two spaces; trim and
		// the removal of carriage returns make the comparison independent of the line separator.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a>\n  <b>1</b>\n</a>", pretty.trim().replace("\r", ""));
		Element element = new Element("a").addContent(new Element("b").setText("1"));
		// Printing a JDOM Element gives no declaration.
		assertEquals("<a>\n  <b>1</b>\n</a>", XmlNormalizer.prettyPrint(element).replace("\r", ""));
	}

	@Test
	public void filterRemovesMatchingNodes() {
		// Both b elements go, the nested one too, along with the id attribute; d is written as a
		// self-closing tag.
		String filtered = XmlFilterer.filter("<a id='1'><b/><c><b/><d/></c></a>", new String[] { "b", "@id" });
		assertEquals("<a>\n  <c>\n    <d />\n  </c>\n</a>", filtered.replace("\r", ""));
	}

	@Test
	public void malformedXmlGivesNull() {
		// b is never closed, so each helper below returns null.
		String malformed = "<a><b></a>";
		assertNull(XmlNormalizer.normalize(malformed));
		assertNull(XmlNormalizer.prettyPrint(malformed));
		assertNull(XmlFilterer.filter(malformed, new String[] { "b" }));
		assertNull(XmlSorter.sort(malformed, new SortBy("/a/b", "@id", SortByType.TEXT, SortByOrder.ASCENDING)));
	}
}
