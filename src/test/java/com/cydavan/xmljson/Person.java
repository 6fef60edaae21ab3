/*
 * JAXB-mapped test person: id is a long attribute, name and age are child elements, and the empty
 * constructor allows reading.
 */
package com.cydavan.xmljson;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "person")
public class Person {
    @XmlAttribute
    public long id;
    public String name;
    public int age;

    public Person() {
    }

    public Person(long id, String name, int age) {
        this.id = id;
        this.name = name;
        this.age = age;
    }
}
