/*
 * Reorders the children of chosen elements using rules from a SortBy, and checks whether a
 * document is already in that order. sort(String, SortBy) parses with external entities off and
 * walks the tree depth-first, building each element's path. For each path with a rule, it replaces
 * that element's content with the output of an xsl:sort pass. The nested XmlSorterAll,
 * XmlSorterAllBy and XmlSorterAllByAnd classes form a fluent chain that fills one SortBy and ends
 * in sort or isSorted.
 */
package com.cydavan.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.logging.Logger;

import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.transform.XSLTransformException;
import org.jdom2.transform.XSLTransformer;

public class XmlSorter {
	private static Logger logger = Logger.getLogger("XmlSorter");

	/**
	 * Sorts the parsed tree in place, then pretty-prints it. Returns null when parsing or sorting
	 * fails.
	 */
	public static String sort(String xml, SortBy sortBy) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Element root = null;
		try {
			Document document = builder.build(new StringReader(xml));
			root = document.getRootElement();
			sort(root, sortBy, "");
			return XmlNormalizer.prettyPrint(root);
		} catch (JDOMException | IOException e) {
			logger.severe(e.getMessage());
		}
		return null;
	}

	/**
	 * Both sides go through prettyPrint, so only element order decides the result, not layout.
	 * XML that cannot be sorted counts as not sorted.
	 */
	public static boolean isSorted(String xml, SortBy sortBy) {
		String sortedXml = sort(xml, sortBy);
		if (sortedXml == null)
			return false;
		// sortedXml came from prettyPrint(Element), which writes no XML declaration, so it is
		// reparsed the same way as the input before comparing.
		String expectedXml = XmlNormalizer.prettyPrint(sortedXml);
		String actualXml = XmlNormalizer.prettyPrint(xml);
		return actualXml.equals(expectedXml);
	}

	/**
	 * Children are sorted before their parent, so when the parent's content is cloned the clones
	 * already hold their own sorted order. For a root element "catalog" the path is "/catalog",
	 * the form that SortBy keys take.
	 */
	private static void sort(Element element, SortBy sortBy, String path) throws XSLTransformException {
		String newPath = path + "/" + element.getName();
		if (!element.getChildren().isEmpty()) {
			List<Element> children = element.getChildren();
			for (Element child : children)
				sort(child, sortBy, newPath);
			if (sortBy.containsKey(newPath)) {
				// Content is cloned because sortContent attaches it to a temporary root. The
				// element is emptied before the sorted copies go back in; a failure throws out of
				// the whole walk, and sort(String, SortBy) then returns null.
				List<Content> clonedContent = element.cloneContent();
				element.removeContent();
				List<Content> sortedContent = sortContent(clonedContent,
						sortBy.get(newPath));
				if (sortedContent == null)
					throw new XSLTransformException("Sorting failed at " + newPath);
				element.addContent(sortedContent);
			}
		}
	}

	/**
	 * Wraps the content in a throwaway "root" element; only that element's children are taken
	 * back, so the wrapper name never reaches the output. Returns null if the stylesheet fails to
	 * compile or run.
	 */
	private static List<Content> sortContent(List<Content> content,
			SortParameterSet params) {
		List<Content> sortedContent = null;
		String sortXslt = getSortXslt(params);
		Document tempDoc = new Document();
		Element tempRoot = new Element("root");
		tempRoot.addContent(content);
		tempDoc.setRootElement(tempRoot);
		try {
			XSLTransformer transformer = new XSLTransformer(new StringReader(
					sortXslt));
			Document newDoc = transformer.transform(tempDoc);
			sortedContent = newDoc.getRootElement().cloneContent();
		} catch (XSLTransformException e) {
			logger.severe(e.getMessage());
		}
		return sortedContent;
	}

	private static String getSortXslt(SortParameterSet params) {
		StringBuffer xslt = new StringBuffer();
		xslt.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xslt.append(" <xsl:stylesheet version=\"1.0\"");
		xslt.append(" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">");
		xslt.append("<xsl:template match=\"@* | node()\">");
		xslt.append("<xsl:copy>");
		xslt.append("<xsl:apply-templates select=\"@* | node()\" />");
		xslt.append("</xsl:copy>");
		xslt.append("</xsl:template>");
		// The for-each copies only element children, so text, comments and whitespace directly
		// inside a sorted element are dropped, while each child's subtree is copied whole.
		xslt.append("<xsl:template match=\"/child::*\">");
		xslt.append("<xsl:variable name=\"nodeName\" select=\"name(self::*)\" />");
		xslt.append("<xsl:element name=\"{$nodeName}\">");
		xslt.append("<xsl:for-each select=\"child::*\">");
		// One xsl:sort per parameter, in list order, so the first is the primary key and later
		// ones break ties; each select is evaluated relative to the child being sorted, for
		// example "title" or "@id".
		for (SortParameter param : params) {
			xslt.append("<xsl:sort select=\"" + param.getSortByPath());
			xslt.append("\" data-type=\"" + param.getSortByType().toString());
			xslt.append("\" order=\"" + param.getSortByOrder().toString()
					+ "\" />");
		}
		xslt.append("<xsl:copy-of select=\".\"></xsl:copy-of>");
		xslt.append("</xsl:for-each>");
		xslt.append("</xsl:element>");
		xslt.append("</xsl:template>");
		xslt.append("</xsl:stylesheet>");
		return xslt.toString();
	}

	public static XmlSorterAll sort(String xml) {
		XmlSorter sorter = new XmlSorter();
		return sorter.new XmlSorterAll(xml);
	}

	public class XmlSorterAll {
		private String xml;

		public XmlSorterAll(String xml) {
			this.xml = xml;
		}

		public XmlSorterAllBy all(String elementToSortPath) {
			return new XmlSorterAllBy(xml, elementToSortPath);
		}

		/**
		 * After the first all, every by, and and all call in the chain passes along the same
		 * SortBy, so rules accumulate, and a later all starts a new element path without clearing
		 * earlier rules.
		 */
		public class XmlSorterAllBy {
			private String xml;
			private String elementToSortPath;
			private SortBy sortBy;

			public XmlSorterAllBy(String xml, String elementToSortPath) {
				super();
				this.xml = xml;
				this.elementToSortPath = elementToSortPath;
				this.sortBy = new SortBy();
			}

			public XmlSorterAllBy(String xml, SortBy sortBy,
					String elementToSortPath) {
				super();
				this.xml = xml;
				this.elementToSortPath = elementToSortPath;
				this.sortBy = sortBy;
			}

			public XmlSorterAllByAnd by(String fieldToSortByPath,
					SortByType fieldToSortByType,
					SortByOrder fieldToSortByOrder) {
				sortBy.and(elementToSortPath, fieldToSortByPath,
						fieldToSortByType, fieldToSortByOrder);
				return new XmlSorterAllByAnd(xml, sortBy);
			}

			public XmlSorterAllByAnd by(String fieldToSortByPath,
					SortByType fieldToSortByType) {
				sortBy.and(elementToSortPath, fieldToSortByPath,
						fieldToSortByType, SortByOrder.ASCENDING);
				return new XmlSorterAllByAnd(xml, sortBy);
			}

			public XmlSorterAllByAnd by(String fieldToSortByPath,
					SortByOrder fieldToSortByOrder) {
				sortBy.and(elementToSortPath, fieldToSortByPath,
						SortByType.TEXT, fieldToSortByOrder);
				return new XmlSorterAllByAnd(xml, sortBy);
			}

			public XmlSorterAllByAnd by(String fieldToSortByPath) {
				sortBy.and(elementToSortPath, fieldToSortByPath,
						SortByType.TEXT, SortByOrder.ASCENDING);
				return new XmlSorterAllByAnd(xml, sortBy);
			}

			public XmlSorterAllBy all(String elementToSortPath) {
				return new XmlSorterAllBy(xml, sortBy, elementToSortPath);
			}
			
			/**
			 * and uses elementToSortPath from the enclosing XmlSorterAllBy, so its keys apply to
			 * the element named in the most recent all call.
			 */
			public class XmlSorterAllByAnd {
				private String xml;
				private SortBy sortBy;

				public XmlSorterAllByAnd(String xml, SortBy sortBy) {
					super();
					this.xml = xml;
					this.sortBy = sortBy;
				}

				public XmlSorterAllByAnd and(String fieldToSortByPath,
						SortByType fieldToSortByType,
						SortByOrder fieldToSortByOrder) {
					sortBy.and(elementToSortPath, fieldToSortByPath,
							fieldToSortByType, fieldToSortByOrder);
					return new XmlSorterAllByAnd(xml, sortBy);
				}

				public XmlSorterAllByAnd and(String fieldToSortByPath,
						SortByType fieldToSortByType) {
					sortBy.and(elementToSortPath, fieldToSortByPath,
							fieldToSortByType, SortByOrder.ASCENDING);
					return new XmlSorterAllByAnd(xml, sortBy);
				}

				public XmlSorterAllByAnd and(String fieldToSortByPath,
						SortByOrder fieldToSortByOrder) {
					sortBy.and(elementToSortPath, fieldToSortByPath,
							SortByType.TEXT, fieldToSortByOrder);
					return new XmlSorterAllByAnd(xml, sortBy);
				}

				public XmlSorterAllByAnd and(String fieldToSortByPath) {
					sortBy.and(elementToSortPath, fieldToSortByPath,
							SortByType.TEXT, SortByOrder.ASCENDING);
					return new XmlSorterAllByAnd(xml, sortBy);
				}

				public XmlSorterAllBy all(String elementToSortPath) {
					return new XmlSorterAllBy(xml, sortBy, elementToSortPath);
				}

				public String sort() {
					return XmlSorter.sort(xml, sortBy);
				}

				public boolean isSorted() {
					return XmlSorter.isSorted(xml, sortBy);
				}
				
				/**
				 * Returns the shared SortBy itself, so changes made through it affect later sort
				 * and isSorted calls on this chain.
				 */
				public SortBy getSortBy() {
					return sortBy;
				}
			}
		}
	}
}
