/*
 * Exposes XML helpers to the event container by passing each call unchanged to XMLUtil for node
 * text, document loading and XPath selection, or to XML2Object for typed property and value reads.
 */
package com.talrero.event.ecs;

import com.talrero.rtl.event.ecs.IXMLSupport;
import com.talrero.rtl.util.xml.XML2Object;
import com.talrero.rtl.util.xml.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLSupport implements IXMLSupport {

    public String getNodeText(Node node) {
       
        return XMLUtil.getNodeText(node);
    }

    public String getStringProperty(Element element, String propertyName) {
       
        return XML2Object.getStringProperty(element, propertyName);
    }

    /**
     * The overload is chosen by the type of the default argument: getValue(node, name, 5) calls
     * this int version, while 5.0 selects the double version below.
     */
    public int getValue(Node node, String name, int defaultValue) {
       
        return XML2Object.getValue(node, name, defaultValue);
    }

    /**
     * The same lookup as the int version, but the path and the default are handed to XML2Object's
     * double overload.
     */
    public double getValue(Node root, String path, double defValue) {
        
        return XML2Object.getValue(root, path, defValue);
    }

    public Document loadDocument(String xmlFileName) {
      
        return XMLUtil.loadDocument(xmlFileName);
    }

    public Element selectElement(Node root, String xPath) {
       
        return XMLUtil.selectElement(root, xPath);
    }

    public NodeList selectNodeList(Node root, String xPath) {
        
        return XMLUtil.selectNodeList(root, xPath);
    }

    public Node selectSingleNode(Node root, String xPath) {
       
        return XMLUtil.selectSingleNode(root, xPath);
    }

}
