/*
 * Uses the library as a caller would, all in one main method. First it asserts that two JSON texts
 * are equal even though their member order and array order differ. Then it checks one XML list
 * against an ascending key and a descending key. Last, it prints a two-person list as JSON and
 * then as XML.
 */
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import com.cydavan.json.JsonTester;
import com.cydavan.xml.SortByOrder;
import com.cydavan.xml.XmlSorter;
import com.cydavan.xmljson.JaxbSerializer;
import com.cydavan.xmljson.MediaType;

/**
 * A caller's use of the library: compare JSON, check XML order, serialize a list of JAXB objects.
 */
public class Example {

    @XmlRootElement(name = "person")
    public static class Person {
        @XmlAttribute
        public int id;
        public String name;

        /**
         * JAXB needs a public no-argument constructor to create instances when reading.
         */
        public Person() {
        }

        Person(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static void main(String[] args) {
        JsonTester.assertEqualsIgnoreFormatAndOrder("{\"a\":1,\"b\":[true,\"x\"]}",
                "{ \"b\": [\"x\", true], \"a\": 1 }");
        System.out.println("JSON texts that differ in order only: equal");

        // The n values run b then a, so the items are in descending text order, not ascending.
        String xml = "<items><item><n>b</n></item><item><n>a</n></item></items>";
        System.out.println("sorted by n, ascending: "
                + XmlSorter.sort(xml).all("/items/item").by("n").isSorted());
        System.out.println("sorted by n, descending: "
                + XmlSorter.sort(xml).all("/items/item").by("n", SortByOrder.DESCENDING).isSorted());

        List<Person> persons = Arrays.asList(new Person(1, "Ann"), new Person(2, "Bob"));
        System.out.println(JaxbSerializer.serializeList(persons, MediaType.APPLICATION_JSON));
        System.out.println(JaxbSerializer.serializeList(persons, MediaType.APPLICATION_XML));
    }
}
