package com.talrero.rtl.util.xml;

import com.talrero.caf.common.StringTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XML2Object {
	private static Logger logger = LoggerFactory.getLogger(XML2Object.class);

	public static Element getElement(Document doc, String id) {
		return findElementByAttribute(doc.getDocumentElement(), "id", id);
	}

	/**
	 * Depth-first, document-order search of descendants only; the start element itself is never
	 * matched. A missing attribute reads as "", so a value of "" matches the first element without
	 * it.
	 */
	public static Element findElementByAttribute(Element tag, String name, String value) {
		NodeList children = tag.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) node;

				if (value.equals(child.getAttribute(name))) {
					return child;
				}

				Element found = findElementByAttribute(child, name, value);

				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	public static NodeList getArrayProperty(Element tag, String name) {
		SimpleNodeList array = new SimpleNodeList();
		NodeList list = tag.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);

			// Only direct children are checked, not deeper descendants.
			if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).getTagName().equals(name)) {
				array.add(node);
			}
		}

		return array;
	}

	public static Element getElementProperty(Element tag, String name) {
		NodeList list = tag.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).getTagName().equals(name)) {
				return (Element) node;
			}
		}

		return null;
	}

	public static String getText(Element tag) {
		return XMLUtil.getNodeText(tag);
	}

	public static boolean hasProperty(Element tag, String name) {
		if (tag == null)
			return false;

		if (tag.hasAttribute(name))
			return true;

		Element child = getElementProperty(tag, name);
		if (child != null)
			return true;

		return false;
	}

	public static String getStringProperty(Element tag, String name) {
		if (tag == null)
			return null;

		// attribute
		String value = tag.getAttribute(name);

		// An empty attribute counts as absent, so the child element's text is used instead; with
		// neither present the empty attribute value is returned.
		if (StringTools.isEmpty(value)) {
			// sub element
			Element child = getElementProperty(tag, name);

			if (child != null) {
				value = getText(child);
			}
		}

		return value;
	}

	public static String setStringProperty(Element tag, String name, String value) {
		if (tag == null)
			return null;

		// attribute
		String current = tag.getAttribute(name);

		if (StringTools.isEmpty(current)) {
			// sub element
			Element child = getElementProperty(tag, name);

			if (child != null) {
				// The child's text content is replaced with the new value.
				child.setTextContent(value);
			}
		} else {
			tag.setAttribute(name, value);
		}

		return value;
	}

	public static long getLongProperty(Element tag, String name) {
		// Throws NumberFormatException when the property is missing or not a number; there is no
		// default.
		return Long.parseLong(getStringProperty(tag, name));
	}

	public static int getIntegerProperty(Element tag, String name) {
		return Integer.parseInt(getStringProperty(tag, name));
	}

	public static boolean getBooleanProperty(Element tag, String name) {
		// A missing property gives false.
		return Boolean.valueOf(getStringProperty(tag, name));
	}

	/**
	 * returns the integer found in the node. Returns the default value, if no
	 * node is given, or if the value within the node could not be parsed as an
	 * integer; in that case a warning is logged additionally
	 * 
	 * @param node
	 * @param default_value
	 * @return
	 */
	public static int getValue(Node node, int default_value) {
		if (node != null) {
			String s = XMLUtil.getNodeText(node);

			if (s != null) {
				try {
					return Integer.parseInt(s);
				} catch (NumberFormatException ex) {
					logger.warn("XML2Object.getValue: error parsing integer value, exception: " + ex.getMessage(),
							ex);
				}
			}
		}

		return default_value;
	}

	/**
	 * lookup an element based upon an xpath relative to the root element and
	 * then return its integer value. If the value could not get parsed using
	 * Integer.parseInt, or if there were zero occurences the default value is
	 * returned
	 * 
	 * @param root
	 * @param path
	 * @param default_value
	 * @return
	 */
	public static int getValue(Node root, String path, int default_value) {
		if (root != null) {
			Node node = XMLUtil.selectSingleNode(root, path);
			return getValue(node, default_value);
		}

		return default_value;
	}

	/**
	 * 
	 * @see #getValue(Node, int) for parsing remarks
	 * @param node
	 * @param default_value
	 * @return
	 */
	public static long getValue(Node node, long default_value) {
		if (node != null) {
			String s = XMLUtil.getNodeText(node);

			if (s != null) {
				try {
					return Long.parseLong(s);
				} catch (NumberFormatException ex) {
					logger.warn("XML2Object.getValue: error parsing long value, exception: " + ex.getMessage(),
							ex);
				}
			}
		}

		return default_value;
	}

	public static long getValue(Node root, String path, long default_value) {
		if (root != null) {
			Node node = XMLUtil.selectSingleNode(root, path);
			return getValue(node, default_value);
		}

		return default_value;
	}

	/**
	 * 
	 * @see #getValue(Node, int) for parsing remarks
	 * @param node
	 * @param default_value
	 * @return
	 */
	public static boolean getValue(Node node, boolean default_value) {
		if (node != null) {
			String s = XMLUtil.getNodeText(node);

			if (s != null) {
				try {
					// Boolean.parseBoolean never throws; any text other than "true" in any case
					// gives false, not the default.
					return Boolean.parseBoolean(s);
				} catch (NumberFormatException ex) {
					logger.warn("XML2Object.getValue: error parsing boolean value, exception: " + ex.getMessage(),
							ex);
				}
			}
		}

		return default_value;
	}

	public static boolean getValue(Node root, String path, boolean default_value) {
		if (root != null) {
			Node node = XMLUtil.selectSingleNode(root, path);
			return getValue(node, default_value);
		}

		return default_value;
	}

	/**
	 * Use this function to get the text of the given node.
	 * 
	 * @param node
	 * @param default_value
	 * @return
	 */
	public static String getValue(Node node, String default_value) {
		// Returns the node text as is, even null; the default applies only when the node itself is
		// null.
		if (node != null) {
			return XMLUtil.getNodeText(node);
		}

		return default_value;
	}

	public static String getValue(Node root, String path, String default_value) {
		if (root != null) {
			Node node = XMLUtil.selectSingleNode(root, path);
			return getValue(node, default_value);
		}

		return default_value;
	}

	public static double getValue(Node node, double default_value) {
		if (node != null) {
			String s = XMLUtil.getNodeText(node);

			if (s != null) {
				try {
					return Double.parseDouble(s);
				} catch (NumberFormatException ex) {
					logger.warn("XML2Object.getValue: error parsing double value, exception: " + ex.getMessage(),
							ex);
				}
			}
		}

		return default_value;
	}

	public static double getValue(Node root, String path, double default_value) {
		if (root != null) {
			Node node = XMLUtil.selectSingleNode(root, path);
			return getValue(node, default_value);
		}

		return default_value;
	}
}
