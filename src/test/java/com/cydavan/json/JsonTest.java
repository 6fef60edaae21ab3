/*
 * Checks the JSON helpers. Pretty printing must keep every value type and the exact number text.
 * The equality asserts must ignore layout, and member order where the method name says so, while
 * honoring ignored keys. The order assert reads JSON through an XML-like path. Cases that pass
 * Person.class go through that JAXB class, where @id is its id attribute.
 */
package com.cydavan.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonValue.ValueType;

import org.junit.Test;

import com.cydavan.xml.SortBy;
import com.cydavan.xml.SortByOrder;
import com.cydavan.xml.SortByType;
import com.cydavan.xmljson.Person;

public class JsonTest {
	/**
	 * REORDERED holds the same data as JSON, with members, nested members and array entries in
	 * another order.
	 */
	private static final String JSON = "{\"a\":1,\"b\":[\"x\",true],\"c\":{\"d\":null,\"e\":2}}";
	private static final String REORDERED = "{ \"c\": {\"e\": 2, \"d\": null}, \"b\": [true, \"x\"], \"a\": 1 }";
	private static final String PERSON = "{\"@id\":1,\"name\":\"Ann\",\"age\":30}";
	private static final String PERSON_REORDERED = "{\"age\":30,\"name\":\"Ann\",\"@id\":1}";

	@Test
	public void prettyPrintKeepsEveryValueType() {
		// 12345678901 is beyond int range and 1.50 has a trailing zero, so the reads below show
		// that neither is narrowed nor rewritten.
		String pretty = JsonPrettyPrinter.prettyPrint(
				"{\"id\":12345678901,\"l\":[12345678901,1,1.50,\"2\",true,false,null,{\"k\":[]}],"
						+ "\"s\":\"v\",\"t\":true,\"n\":null,\"d\":2.5}");
		JsonObject object = Json.createReader(new StringReader(pretty)).readObject();
		assertEquals(12345678901L, object.getJsonNumber("id").longValueExact());
		JsonArray array = object.getJsonArray("l");
		assertEquals(12345678901L, array.getJsonNumber(0).longValueExact());
		assertEquals(1, array.getJsonNumber(1).intValueExact());
		assertEquals("1.50", array.getJsonNumber(2).toString());
		assertEquals("2", array.getString(3));
		assertEquals(ValueType.TRUE, array.get(4).getValueType());
		assertEquals(ValueType.FALSE, array.get(5).getValueType());
		assertEquals(ValueType.NULL, array.get(6).getValueType());
		assertEquals(0, array.getJsonObject(7).getJsonArray("k").size());
		assertEquals("v", object.getString("s"));
		assertEquals(ValueType.TRUE, object.get("t").getValueType());
		assertEquals(ValueType.NULL, object.get("n").getValueType());
		assertEquals("2.5", object.getJsonNumber("d").toString());
		// Arrays indent by four spaces; carriage returns are stripped so the check holds for any
		// line separator.
		assertEquals("[\n    1,\n    2\n]", JsonPrettyPrinter.prettyPrint("[1,2]").replace("\r", ""));
	}

	@Test
	public void equalsIgnoreFormatAndOrder() {
		JsonTester.assertEqualsIgnoreFormatAndOrder(JSON, REORDERED);
		// Replacing 2 with 3 changes only the value of e, and that is enough to fail.
		assertThrows(AssertionError.class,
				() -> JsonTester.assertEqualsIgnoreFormatAndOrder(JSON, REORDERED.replace("2", "3")));
		String[] ignore = { "d" };
		// Ignoring key d lets its null differ, here becoming "z".
		JsonTester.assertEqualsIgnoreFormatAndOrder(JSON, REORDERED.replace("null", "\"z\""), ignore);
		// x becomes y inside array b, which the ignore list does not cover.
		assertThrows(AssertionError.class,
				() -> JsonTester.assertEqualsIgnoreFormatAndOrder(JSON, REORDERED.replace("x", "y"), ignore));
		String[] ignoreAge = { "age" };
		// Through Person.class the age key is ignored, so 30 against 31 passes.
		JsonTester.assertEqualsIgnoreFormatAndOrder(PERSON, PERSON_REORDERED.replace("30", "31"), ignoreAge, Person.class);
		assertThrows(AssertionError.class, () -> JsonTester.assertEqualsIgnoreFormatAndOrder(PERSON,
				PERSON_REORDERED.replace("Ann", "Bo"), ignoreAge, Person.class));
	}

	@Test
	public void equalsIgnoreFormat() {
		String reformatted = "{\n  \"a\" : 1,\n  \"b\" : [ \"x\", true ],\n  \"c\" : { \"d\" : null, \"e\" : 2 }\n}";
		JsonTester.assertEqualsIgnoreFormat(JSON, reformatted);
		// The plain format variant treats the reordered members as a difference.
		assertThrows(AssertionError.class, () -> JsonTester.assertEqualsIgnoreFormat(JSON, REORDERED));
		String[] ignore = { "b" };
		// Ignoring b hides the flipped boolean, while changing e from 2 to 3 still fails.
		JsonTester.assertEqualsIgnoreFormat(JSON, reformatted.replace("true", "false"), ignore);
		assertThrows(AssertionError.class,
				() -> JsonTester.assertEqualsIgnoreFormat(JSON, reformatted.replace("2", "3"), ignore));
		// Through the class, its mapping decides the order, so the text's order does not matter.
		String[] ignoreAge = { "age" };
		JsonTester.assertEqualsIgnoreFormat(PERSON, PERSON_REORDERED.replace("30", "31"), ignoreAge, Person.class);
		assertThrows(AssertionError.class, () -> JsonTester.assertEqualsIgnoreFormat(PERSON,
				PERSON.replace("Ann", "Bo"), ignoreAge, Person.class));
	}

	@Test
	public void assertIsOrdered() {
		// The JSON is addressed as XML: root, then object, then the member name, with array items
		// under array.
		String list = "{\"l\":[{\"n\":1},{\"n\":10}]}";
		SortBy byN = new SortBy("/root/object/l/array/object", "n", SortByType.NUMBER, SortByOrder.ASCENDING);
		JsonTester.assertIsOrdered(list, byN);
		// As text, 1 comes before 10, so a descending text order fails where the numeric ascending
		// order held.
		assertThrows(AssertionError.class, () -> JsonTester.assertIsOrdered(list,
				new SortBy("/root/object/l/array/object", "n", SortByType.TEXT, SortByOrder.DESCENDING)));

		String persons = "[{\"@id\":2,\"name\":\"Bo\"},{\"@id\":1,\"name\":\"Ann\"}]";
		// Passing true reads the text as a list under /persons/person; the names Bo then Ann are
		// descending.
		JsonTester.assertIsOrdered(persons, new SortBy().and("/persons/person", "name", SortByOrder.DESCENDING),
				Person.class, true);
		// The ids run 2 then 1, and with no order given this check fails.
		assertThrows(AssertionError.class, () -> JsonTester.assertIsOrdered(persons,
				new SortBy().and("/persons/person", "@id"), Person.class, true));
		// One object: its children are in the class's order, name before age.
		SortBy byElementName = new SortBy().and("/person/*", "name()", SortByOrder.DESCENDING);
		JsonTester.assertIsOrdered(PERSON_REORDERED, byElementName, Person.class, false);
		// The same children checked with no order given fail.
		assertThrows(AssertionError.class, () -> JsonTester.assertIsOrdered(PERSON,
				new SortBy().and("/person/*", "name()"), Person.class, false));
	}
}
