/*
 * Drives the fluent XmlSorter chain from outside its package: sorting by chained keys over two
 * paths, checking order before and after, and reading the collected keys back.
 */
package com.cydavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cydavan.xml.SortByOrder;
import com.cydavan.xml.SortByType;
import com.cydavan.xml.XmlNormalizer;
import com.cydavan.xml.XmlSorter;

/**
 * The fluent chain as a caller outside com.cydavan.xml reaches it.
 */
public class FluentSorterTest {
	private static final String XML = "<items><item id='3'><n>c</n></item><item id='1'><n>a</n></item>"
			+ "<item id='2'><n>a</n><v><x>2</x><x>1</x></v></item></items>";

	@Test
	public void sortsByChainedKeysAndPaths() {
		// Items sort by n descending, so c comes first. The two a items tie, and @id descending
		// puts 2 before 1. Then each v's x children sort by their own text, so 2,1 becomes 1,2.
		String sorted = XmlSorter.sort(XML).all("/items/item").by("n", SortByOrder.DESCENDING)
				.and("@id", SortByType.NUMBER, SortByOrder.DESCENDING).all("/items/item/v/x").by(".").sort();
		assertEquals(XmlNormalizer.prettyPrint("<items><item id='3'><n>c</n></item>"
				+ "<item id='2'><n>a</n><v><x>1</x><x>2</x></v></item><item id='1'><n>a</n></item></items>"),
				XmlNormalizer.prettyPrint(sorted));
		assertFalse(XmlSorter.sort(XML).all("/items/item").by("n").isSorted());
		assertTrue(XmlSorter.sort(sorted).all("/items/item").by("@id", SortByType.NUMBER, SortByOrder.DESCENDING)
				.isSorted());
		// The keys n and @id set for /items/item are found under the parent path /items, which
		// makes 2.
		assertEquals(2, XmlSorter.sort(XML).all("/items/item").by("n").and("@id").getSortBy().get("/items").size());
	}
}
