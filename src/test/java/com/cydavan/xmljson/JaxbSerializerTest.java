/*
 * Round-trips the JAXB serializer through XML and JSON. The cases are single Person objects, lists
 * of objects, lists of boxed primitives, dates and enum constants, and conversion from one format
 * to the other. Most cases serialize, deserialize and compare, using XmlTester or JsonTester for
 * text and assertPersons for objects. The last test pins down that null or empty lists and
 * unreadable input give null.
 */
package com.cydavan.xmljson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.junit.Test;

import com.cydavan.json.JsonTester;
import com.cydavan.util.DateFormatType;
import com.cydavan.util.DateHandler;
import com.cydavan.xml.XmlTester;

public class JaxbSerializerTest {
    /**
     * The second id, 12345678901, is beyond int range, so the long id is checked end to end.
     */
    private static final List<Person> PERSONS = Arrays.asList(new Person(1, "Ann", 30), new Person(12345678901L, "Bo", 4));

    private enum Color { RED, GREEN }

    /**
     * Shared by the round trips: checks the size, both names, the first age and the second, long
     * id.
     */
    private static void assertPersons(List<Person> persons) {
        assertEquals(2, persons.size());
        assertEquals("Ann", persons.get(0).name);
        assertEquals(30, persons.get(0).age);
        assertEquals(12345678901L, persons.get(1).id);
        assertEquals("Bo", persons.get(1).name);
    }

    @Test
    public void convertsAnyJsonToXml() {
        // Keys become element names. first-name stays, the ^ in a^b is dropped, 1c loses its
        // leading digit, and the all-digit 2024 gets an underscore. Numbers keep their text, 2.50
        // included, and null becomes an empty value.
        String xml = JsonXmlConverter.convertToXml(
                "{\"first-name\":\"x\",\"a^b\":1,\"1c\":{\"d\":[2.50,true,null,{\"e\":false}]},\"2024\":3}");
        XmlTester.assertEqualsIgnoreFormat("<root><object><first-name>x</first-name><ab>1</ab><c><object><d><array>"
                + "<value>2.50</value><value>true</value><value/><object><e>false</e></object></array></d></object></c>"
                + "<_2024>3</_2024></object></root>", xml);
        // The same key compares equal when both texts are JSON.
        JsonTester.assertEqualsIgnoreFormatAndOrder("{\"a^b\":1}", "{\"a^b\":1}");
        // A trailing comma with no member makes the JSON unreadable, which gives null.
        assertNull(JsonXmlConverter.convertToXml("{\"a\":1,"));
    }

    @Test
    public void serializesOneObject() {
        Person person = PERSONS.get(0);
        String xml = JaxbSerializer.serialize(person, MediaType.APPLICATION_XML);
        // In XML the id is an attribute; in the JSON below it appears as @id.
        XmlTester.assertEqualsIgnoreFormatAndOrder("<person id='1'><name>Ann</name><age>30</age></person>", xml);
        String json = JaxbSerializer.serialize(person, MediaType.APPLICATION_JSON);
        JsonTester.assertEqualsIgnoreFormatAndOrder("{\"@id\":1,\"name\":\"Ann\",\"age\":30}", json);
        // The second person goes through JSON, so its long id is read back from that format.
        assertPersons(Arrays.asList(JaxbSerializer.deserialize(xml, Person.class, MediaType.APPLICATION_XML),
                JaxbSerializer.deserialize(JaxbSerializer.serialize(PERSONS.get(1), MediaType.APPLICATION_JSON),
                        Person.class, MediaType.APPLICATION_JSON)));
    }

    @Test
    public void serializesListOfObjects() {
        String xml = JaxbSerializer.serializeList(PERSONS, MediaType.APPLICATION_XML);
        // The list is wrapped in a persons root, with each member under its own person element.
        XmlTester.assertEqualsIgnoreFormat("<persons><person id='1'><name>Ann</name><age>30</age></person>"
                + "<person id='12345678901'><name>Bo</name><age>4</age></person></persons>", xml);
        assertPersons(JaxbSerializer.deserializeList(xml, Person.class, MediaType.APPLICATION_XML));
        String json = JaxbSerializer.serializeList(PERSONS, MediaType.APPLICATION_JSON);
        // JSON lists are written as a bare array.
        assertTrue(json, json.startsWith("["));
        assertPersons(JaxbSerializer.deserializeList(json, Person.class, MediaType.APPLICATION_JSON));

        JAXBElement<WrappedList<Person>> element = JaxbSerializer.getJaxbListElement(PERSONS);
        // The wrapper element is named persons and declares WrappedList as its type.
        assertEquals("persons", element.getName().getLocalPart());
        assertEquals(WrappedList.class, element.getDeclaredType());
    }

    @Test
    public void serializesPrimitiveLists() {
        List<Integer> numbers = Arrays.asList(1, 2, 3);
        String json = JaxbSerializer.serializePrimitiveListJson(numbers);
        assertEquals(numbers, JaxbSerializer.deserializeList(json, Integer.class, MediaType.APPLICATION_JSON));
        // XML takes root and item names from the caller; the JSON form takes none.
        String xml = JaxbSerializer.serializePrimitiveListXml(numbers, "numbers", "number");
        XmlTester.assertEqualsIgnoreFormat("<numbers><number>1</number><number>2</number><number>3</number></numbers>", xml);
        assertEquals(numbers, JaxbSerializer.deserializeList(xml, Integer.class, MediaType.APPLICATION_XML));

        // A quote, a backslash and a newline must be escaped in the JSON to come back equal.
        List<String> strings = Arrays.asList("a\"b", "c\\d\ne");
        assertEquals(strings, JaxbSerializer.deserializeList(JaxbSerializer.serializePrimitiveListJson(strings),
                String.class, MediaType.APPLICATION_JSON));
        // A value past int range checks that longs are not narrowed.
        List<Long> longs = Arrays.asList(12345678901L);
        assertEquals(longs, JaxbSerializer.deserializeList(JaxbSerializer.serializePrimitiveListJson(longs),
                Long.class, MediaType.APPLICATION_JSON));
        List<Double> doubles = Arrays.asList(1.5, 2.0);
        // Doubles go through XML with the short names l and i.
        assertEquals(doubles, JaxbSerializer.deserializeList(JaxbSerializer.serializePrimitiveListXml(doubles, "l", "i"),
                Double.class, MediaType.APPLICATION_XML));
        List<Float> floats = Arrays.asList(0.1f);
        assertEquals(floats, JaxbSerializer.deserializeList(JaxbSerializer.serializePrimitiveListJson(floats),
                Float.class, MediaType.APPLICATION_JSON));
        List<Boolean> booleans = Arrays.asList(true, false);
        assertEquals(booleans, JaxbSerializer.deserializeList(JaxbSerializer.serializePrimitiveListJson(booleans),
                Boolean.class, MediaType.APPLICATION_JSON));
    }

    @Test
    public void serializesDateLists() {
        // 1700000000123 has a millisecond part and 0 is the epoch; the DATE_TIME pattern keeps
        // milliseconds and the zone offset, so both dates come back equal.
        List<Date> instants = Arrays.asList(new Date(1700000000123L), new Date(0));
        String json = JaxbSerializer.serializeDateListJson(instants, DateFormatType.DATE_TIME);
        assertEquals(instants, JaxbSerializer.deserializeList(json, Date.class, MediaType.APPLICATION_JSON));

        // DateHandler.parse tries DATE first, and DATE reads these texts whole. For the later
        // 2024-02-29 10:00, DATE stops after ten of sixteen characters and DATE_TIME fails at the
        // space, so that entry is null.
        List<Date> days = Arrays.asList(DateHandler.parse("2024-02-29"), DateHandler.parse("1999-12-31"));
        String xml = JaxbSerializer.serializeDateListXml(days, DateFormatType.DATE, "days", "day");
        // DATE writes only the year, month and day.
        XmlTester.assertEqualsIgnoreFormat("<days><day>2024-02-29</day><day>1999-12-31</day></days>", xml);
        assertEquals(days, JaxbSerializer.deserializeList(xml, Date.class, MediaType.APPLICATION_XML));
        // Text that no format reads whole gives a null entry.
        assertEquals(Arrays.asList(days.get(0), null), JaxbSerializer.deserializeList(
                "[\"2024-02-29\",\"2024-02-29 10:00\"]", Date.class, MediaType.APPLICATION_JSON));
    }

    @Test
    public void serializesEnumConstants() {
        // Constants are written in declaration order; XML again takes root and item names from the
        // caller.
        JsonTester.assertEqualsIgnoreFormat("[\"RED\",\"GREEN\"]", JaxbSerializer.serializeEnumJson(Color.class));
        XmlTester.assertEqualsIgnoreFormat("<colors><color>RED</color><color>GREEN</color></colors>",
                JaxbSerializer.serializeEnumXml(Color.class, "colors", "color"));
    }

    @Test
    public void convertsBetweenXmlAndJson() {
        String json = "{\"@id\":1,\"name\":\"Ann\",\"age\":30}";
        // A JSON Person becomes the XML form of the same object.
        String xml = JaxbSerializer.convertSerialization(json, Person.class, MediaType.APPLICATION_JSON,
                MediaType.APPLICATION_XML);
        XmlTester.assertEqualsIgnoreFormatAndOrder("<person id='1'><name>Ann</name><age>30</age></person>", xml);
        // The source type is null here, with XML input, and the conversion still succeeds.
        JsonTester.assertEqualsIgnoreFormatAndOrder(json, JaxbSerializer.convertSerialization(xml,
                Person.class, null, MediaType.APPLICATION_JSON));

        String xmlList = JaxbSerializer.serializeList(PERSONS, MediaType.APPLICATION_XML);
        // A list read from XML with no source type given comes out as a JSON list.
        String jsonList = JaxbSerializer.convertListSerialization(xmlList, Person.class, null, MediaType.APPLICATION_JSON);
        assertPersons(JaxbSerializer.deserializeList(jsonList, Person.class, MediaType.APPLICATION_JSON));
        // Converting back to XML reproduces the list text apart from layout.
        XmlTester.assertEqualsIgnoreFormat(xmlList, JaxbSerializer.convertListSerialization(jsonList, Person.class,
                MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML));
    }

    @Test
    public void emptyListsAndFailedReadsGiveNull() {
        // A null list and an empty list both give null from each list writer.
        for (List<?> list : Arrays.asList(null, Collections.emptyList())) {
            assertNull(JaxbSerializer.serializeList(list, MediaType.APPLICATION_XML));
            assertNull(JaxbSerializer.getJaxbListElement(list));
            assertNull(JaxbSerializer.serializePrimitiveListJson(list));
            assertNull(JaxbSerializer.serializePrimitiveListXml(list, "l", "i"));
        }
        assertNull(JaxbSerializer.serializeDateListJson(Collections.emptyList(), DateFormatType.DATE));
        assertNull(JaxbSerializer.serializeDateListXml(null, DateFormatType.DATE, "l", "i"));
        // Each input below is cut off mid-document and gives null.
        assertNull(JaxbSerializer.deserialize("<person><name>", Person.class, MediaType.APPLICATION_XML));
        assertNull(JaxbSerializer.deserialize("{\"name\":", Person.class, MediaType.APPLICATION_JSON));
        assertNull(JaxbSerializer.convertSerialization("<person><name>", Person.class, null, MediaType.APPLICATION_JSON));
        assertNull(JaxbSerializer.deserializeList("<persons><person>", Person.class, MediaType.APPLICATION_XML));
        assertNull(JaxbSerializer.deserializeList("<l><i>1</i>", Integer.class, MediaType.APPLICATION_XML));
        // One member with a mismatched end tag makes the whole composition null.
        assertNull(XmlArrayHandler.composeXmlFromXmlList(Arrays.asList("<m>1</m>", "<m>2</x>")));
        // The entity is not expanded, so the second person cannot be read on its own.
        assertNull(JaxbSerializer.convertListSerialization("<!DOCTYPE persons [<!ENTITY n 'Bo'>]><persons>"
                + "<person id='1'/><person id='2'><name>&n;</name></person></persons>", Person.class, null,
                MediaType.APPLICATION_JSON));
    }
}
