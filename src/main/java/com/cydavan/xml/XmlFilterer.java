/*
 * Removes parts of an XML document chosen by XSLT match patterns. filter parses the text with
 * external entity resolution turned off, applyFilter compiles a stylesheet from getFilterXslt and
 * runs it over the tree, and XmlNormalizer pretty-prints the root of the result. A failing step
 * logs its message and yields null, which filter passes on.
 */
package com.cydavan.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.transform.XSLTransformException;
import org.jdom2.transform.XSLTransformer;

public class XmlFilterer {
	private static Logger logger = Logger.getLogger("XmlFilterer");

	/**
	 * Parses the XML, drops every node matching any given XSLT pattern, and pretty-prints the
	 * result. Returns null when parsing or filtering fails.
	 */
	public static String filter(String xml, String[] pathsToRemove){
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document document = builder.build(new StringReader(xml));
			Document filteredDocument = applyFilter(document, pathsToRemove);
			if (filteredDocument == null)
				return null;
			return XmlNormalizer.prettyPrint(filteredDocument.getRootElement());
		} catch (JDOMException | IOException e) {
			logger.severe(e.getMessage());
		}
		return null;
	}
	
	private static Document applyFilter(Document document, String[] pathsToIgnore){
		String filterXslt = getFilterXslt(pathsToIgnore);
		Document transformedDocument = null;
		try {
			XSLTransformer transformer = new XSLTransformer(new StringReader(filterXslt));
			transformedDocument = transformer.transform(document);
		} catch (XSLTransformException e) {
			logger.severe(e.getMessage());
		}
		return transformedDocument;
	}

	private static String getFilterXslt(String[] pathsToIgnore){
		StringBuffer xslt = new StringBuffer();
		xslt.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xslt.append(" <xsl:stylesheet version=\"1.0\"");
		xslt.append(" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">");
		// Identity template: copies each attribute and node and recurses, so anything no other
		// template matches passes through unchanged.
		xslt.append("<xsl:template match=\"@* | node()\">");
		xslt.append("<xsl:copy>");
		xslt.append("<xsl:apply-templates select=\"@* | node()\" />");
		xslt.append("</xsl:copy>");
		xslt.append("</xsl:template>");
		// Each pattern becomes an empty template, so a matched node and its whole subtree produce
		// no output; an empty array leaves only the identity copy. The pattern sits inside a
		// double-quoted attribute, so string literals in it must use single quotes.
		for(String pathToIgnore : pathsToIgnore)
			xslt.append("<xsl:template match=\"" + pathToIgnore + "\" />");
		xslt.append("</xsl:stylesheet>");
		return xslt.toString();
	}
}
