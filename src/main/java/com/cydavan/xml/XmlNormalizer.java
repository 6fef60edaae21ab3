/*
 * Produces canonical text so that XML documents can be compared while ignoring layout, attribute
 * order and sibling order. normalize(String) parses with external entities off and serialises the
 * root through the private normalize(Element) into a compact string with sorted attributes and
 * children. prettyPrint(String) then parses that string again and formats it. prettyPrint(Element)
 * formats an existing tree and is also used by XmlFilterer and XmlSorter; each public method logs
 * and returns null on failure.
 */
package com.cydavan.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class XmlNormalizer {
	private static Logger logger = Logger.getLogger("XmlNormalizer");

	public static String normalize(String xml) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Element root = null;
		try {
			Document document = builder.build(new StringReader(xml));
			root = document.getRootElement();
			return prettyPrint(normalize(root));
		} catch (JDOMException | IOException e) {
			logger.severe(e.getMessage());
		}
		return null;
	}

	/**
	 * Outputs the whole Document, so the result starts with an XML declaration, unlike
	 * prettyPrint(Element), which writes only the element.
	 */
	public static String prettyPrint(String xml) {
		try {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(new StringReader(xml));
			XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
			StringWriter writer = new StringWriter();
			xout.output(document, writer);
			return writer.toString();
		} catch (JDOMException | IOException e) {
			logger.severe(e.getMessage());
		}
		return null;
	}

	public static String prettyPrint(Element element) {
		try {
			XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
			StringWriter writer = new StringWriter();
			xout.output(element, writer);
			return writer.toString();
		} catch (IOException e) {
			logger.severe(e.getMessage());
		}
		return null;
	}

	/**
	 * Builds the string bottom-up: each child is normalized first, and the child strings are then
	 * sorted as plain strings. "<a x=\"1\"></a>" sorts before "<a></a>" because a space precedes
	 * ">". Attributes are keyed by local name in a TreeMap, which orders them and drops namespace
	 * prefixes.
	 */
	private static String normalize(Element element) {
		StringBuffer attString = new StringBuffer();
		if (element.hasAttributes()) {
			List<Attribute> attributes = element.getAttributes();
			TreeMap<String, String> atts = new TreeMap<String, String>();
			for (Attribute attribute : attributes)
				atts.put(attribute.getName(), attribute.getValue());

			for (String name : atts.keySet())
				attString
						.append(" " + name + "=\"" + escapeAttributeValue(atts.get(name)) + "\"");
		}
		StringBuffer elementString = new StringBuffer();
		elementString.append("<" + element.getName() + attString.toString()
				+ ">");
		if (!element.getChildren().isEmpty()) {
			List<Element> children = element.getChildren();
			List<String> sortedChildren = new ArrayList<String>();
			for (Element child : children)
				sortedChildren.add(normalize(child));
			Collections.sort(sortedChildren);
			for (String child : sortedChildren)
				elementString.append(child);
		}
		// The element's direct text is joined and placed after the children, so "<p>x<b/>y</p>"
		// becomes "<p><b></b>xy</p>"; escaping & and < lets the string parse again.
		elementString.append(element.getText().replace("&", "&amp;").replace("<", "&lt;"));
		elementString.append("</" + element.getName() + ">");
		return elementString.toString();
	}

	/**
	 * Existing entity forms are first turned back into characters, so an already-escaped value is
	 * not escaped twice. For example, "a &amp; b" becomes "a & b" and then "a &amp; b" again.
	 */
	private static String escapeAttributeValue(String attributeValue) {
		String escapedValue = attributeValue;
		escapedValue = escapedValue.replaceAll("&amp;", "&");
		escapedValue = escapedValue.replaceAll("&lt;", "<");
		escapedValue = escapedValue.replaceAll("&gt;", ">");
		escapedValue = escapedValue.replaceAll("&quote;", "\"");
		// The & replacement must run before the others, or the & of each &lt;, &gt; and &quot;
		// added below would turn into &amp;lt; and so on.
		escapedValue = escapedValue.replaceAll("[&]", "&amp;");
		escapedValue = escapedValue.replaceAll("[<]", "&lt;");
		escapedValue = escapedValue.replaceAll("[>]", "&gt;");
		escapedValue = escapedValue.replaceAll("[\"]", "&quot;");
		return escapedValue;
	}
}
