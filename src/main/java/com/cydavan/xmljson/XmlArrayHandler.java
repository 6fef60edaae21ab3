package com.cydavan.xmljson;

import com.cydavan.util.DateFormatType;
import com.cydavan.util.DateHandler;
import com.cydavan.xml.XmlNormalizer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

class XmlArrayHandler {

    private static final Logger logger = Logger.getLogger(XmlArrayHandler.class.getSimpleName());

    /**
     * Creates a SAX builder that neither resolves external entities nor loads external DTDs.
     * @return a SAX builder safe for untrusted input
     */
    private static SAXBuilder newSafeBuilder() {
        SAXBuilder builder = new SAXBuilder();
        builder.setExpandEntities(false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    /**
     * This method takes as parameter the string of an XML array of any objects. It then separate each objects and put it back to a list of XML strings.
     * @param XML array of any objects
     * @return a list of object's XML strings
     */
    public static List<String> parseArray(String XML) {
        List<String> list = new ArrayList<String>();
        SAXBuilder builder = newSafeBuilder();
        StringReader reader = new StringReader(XML);
        try {
            Document document = builder.build(reader);
            Element rootNode = document.getRootElement();
            // Only element children are taken, so text, comments and the root's own attributes are
            // dropped; an empty root yields an empty list.
            List<Element> elist = rootNode.getChildren();
            for (Element node : elist) {
                XMLOutputter xmOut = new XMLOutputter();
                // Each string holds the element alone, with no XML declaration.
                list.add(xmOut.outputString(node));
            }
        } catch (JDOMException | IOException e) {
            logger.severe(e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * This method takes as parameter the string of an XML array of simple elements eg member name, age etc. It then separate each simple element and put it back to a list.
     * @param XML array of simple objects eg member name, age etc.
     * @return a list of simple objects eg String, Integer, Double
     */
    public static <T> List<T> parseSimpleArray(String XML, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        SAXBuilder builder = newSafeBuilder();
        StringReader reader = new StringReader(XML);
        try {
            Document document = builder.build(reader);
            Element rootNode = document.getRootElement();
            List<Element> elist = rootNode.getChildren();
            for (Element node : elist) {
                // The text is used untrimmed; text that does not parse as the requested number
                // type throws NumberFormatException, which the catch below does not handle.
                String value = node.getText();
                if (clazz == String.class) {
                    list.add((T) value);
                } else if (clazz == Integer.class) {
                    list.add((T) Integer.valueOf(value));
                } else if (clazz == Double.class) {
                    list.add((T) Double.valueOf(value));
                } else if (clazz == Boolean.class) {
                    // Never throws: any text other than "true" in any case gives false.
                    list.add((T) Boolean.valueOf(value));
                } else if (clazz == Long.class) {
                    list.add((T) Long.valueOf(value));
                } else if (clazz == Float.class) {
                    list.add((T) Float.valueOf(value));
                } else if (clazz == Date.class) {
                    list.add((T) DateHandler.parse(value));
                } else { // any other type gets the raw text
                    list.add((T) value);
                }
            }
        } catch (JDOMException | IOException e) {
            logger.severe(e.getMessage());
            return null;
        }
        return list;
    }

    /**
     * Converts an XML List to pretty XML
     * @param xmlList list of XML documents, one per member
     * @return pretty XML list
     */
    public static String composeXmlFromXmlList(List<String> xmlList) {
        // Returns null rather than an empty wrapper, because the wrapper name is derived from the
        // first member.
        if (xmlList.isEmpty()) {
            return null;
        }
        // The wrapper name comes only from the first member's root plus "s", e.g. "member" becomes
        // "members"; later members' root names are not compared.
        String rootElement = getRootElement(xmlList);
        StringBuffer listXml = new StringBuffer();
        listXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        listXml.append("<" + rootElement + ">");
        for (String s : xmlList) {
            SAXBuilder sb = newSafeBuilder();
            try {
                Document doc = sb.build(new StringReader(s));
                // Raw format with the declaration omitted lets each member be embedded inside the
                // wrapper root, since a second XML declaration mid-document would make the
                // combined string malformed.
                Format format = Format.getRawFormat();
                format.setOmitDeclaration(true);
                XMLOutputter xout = new XMLOutputter(format);
                StringWriter writer = new StringWriter();
                xout.output(doc, writer);
                writer.flush();
                listXml.append(writer.toString());
                writer.close();
            } catch (JDOMException | IOException e) {
                logger.severe(e.getMessage());
                return null;
            }
        }
        listXml.append("</" + rootElement + ">");
        return XmlNormalizer.prettyPrint(listXml.toString());
    }

    /**
     * This function will find the root element of the list by pluralizing the root element of its first member
     * @param xmlList list of XML documents, one per member
     * @return the root element name of the list
     */
    private static String getRootElement(List<String> xmlList) {
        SAXBuilder builder = newSafeBuilder();
        StringReader reader = new StringReader(xmlList.get(0));
        Document document = null;
        Element rootNode = null;
        try {
            document = builder.build(reader);
            rootNode = document.getRootElement();
        } catch (JDOMException | IOException e) {
            logger.severe(e.getMessage());
            return null;
        }
        // Only the name of the first member's root is used, e.g. "item" gives "items".
        return rootNode.getName() + "s";
    }
    
    /**
     * Composes the XML representation of a list of Java primitive objects eg String, Integer, Double.
     * @param primitiveList list of any Java primitive objects eg String, Integer, Double
     * @param listLabel The XML root element for the list
     * @param itemLabel the XML label attached to each object of the list
     * @return XML representation of the list
     */
    public static <T> String composeXmlFromPrimitiveList(List<T> primitiveList, String listLabel, String itemLabel) {
        // An empty list gives null, not an empty root element.
        if (primitiveList.isEmpty()) {
            return null;
        }
        Document mainDocument = new Document();
        // JDOM checks the label when the element is built, so a label that is not a legal XML name
        // throws IllegalNameException.
        mainDocument.setRootElement(new Element(listLabel));
        for (T object : primitiveList) {
            Element element = new Element(itemLabel);
            // Each item is written through toString(), and the outputter escapes characters such
            // as "<" and "&".
            element.setText(object.toString());
            mainDocument.getRootElement().addContent(element);
        }
        XMLOutputter xmOut = new XMLOutputter();
        String listXml = xmOut.outputString(mainDocument);
        return XmlNormalizer.prettyPrint(listXml);
    }

    /**
     * Converts the list of date into an XML representation of date.
     * @param dateList list of dates
     * @param format DateFormat type used to format each date
     * @param listLabel The XML root element for the list of dates
     * @param itemLabel the XML label attached to each date of the list
     * @return XML representation of the list of dates
     */
    public static String composeXmlFromDateList(List<Date> dateList, DateFormatType format, String listLabel, String itemLabel) {
        if (dateList.isEmpty()) {
            return null;
        }
        Document mainDocument = new Document();
        mainDocument.setRootElement(new Element(listLabel));
        for (Date date : dateList) {
            Element element = new Element(itemLabel);
            // Each date is written as text in the pattern chosen by the given DateFormatType.
            element.setText(DateHandler.format(date, format));
            mainDocument.getRootElement().addContent(element);
        }
        XMLOutputter xmOut = new XMLOutputter();
        String listXml = xmOut.outputString(mainDocument);
        return XmlNormalizer.prettyPrint(listXml);
    }

    /**
     * Composes XML representation of a Java enum.
     * @param enumClass the enum class definition
     * @param listLabel Root XML element for the enum
     * @param itemLabel The XML label of each item of the enum
     * @return XML representation of a Java enum
     */
    public static <E extends Enum<E>> String composeXmlFromEnum(Class<E> enumClass, String listLabel, String itemLabel) {
        // Constants come in declaration order; an enum with no constants still yields a root
        // element with no children, unlike the list methods, which return null when empty.
        Object[] enumList = EnumSet.allOf(enumClass).toArray();
        Document mainDocument = new Document();
        mainDocument.setRootElement(new Element(listLabel));
        for (Object o : enumList) {
            Element element = new Element(itemLabel);
            // toString() is used, which gives the constant's name unless the enum overrides it.
            element.setText(o.toString());
            mainDocument.getRootElement().addContent(element);
        }
        XMLOutputter xmOut = new XMLOutputter();
        String listXml = xmOut.outputString(mainDocument);
        return XmlNormalizer.prettyPrint(listXml);
    }
}
