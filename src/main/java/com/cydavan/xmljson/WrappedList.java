package com.cydavan.xmljson;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;

/**
 * Holds a list as the value of a JAXBElement, so a list of JAXB objects can be marshalled with
 * each member under its own root element name.
 */
public class WrappedList<T> {

    @XmlAnyElement(lax = true)
    private List<T> list;

    public WrappedList() {
        list = new ArrayList<T>();
    }

    public WrappedList(List<T> list) {
        this.list = list;
    }
}
