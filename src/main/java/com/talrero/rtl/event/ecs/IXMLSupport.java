/*
 * Declares the XML reading the container offers the event service: loading a document, selecting
 * nodes by XPath and reading text or numeric values with defaults; readConfig uses loadDocument
 * and the root element's attributes.
 */
package com.talrero.rtl.event.ecs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML reading for the event service configuration.
 */
public interface IXMLSupport {

    public String getNodeText(Node node);

    public String getStringProperty(Element element, String propertyName);

    public int getValue(Node node, String name, int defaultValue);

    public double getValue(Node root, String path, double defaultValue);

    public Document loadDocument(String location);

    public Element selectElement(Node root, String xPath);

    public NodeList selectNodeList(Node root, String xPath);

    public Node selectSingleNode(Node root, String xPath);
}
