package com.talrero.caf.common;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Factories for XML parsers that do not fetch external entities or DTDs, and small DOM helpers.
 */
public class XMLUtil {

    private static final String EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
    private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    /**
     * A new DOM builder factory (not namespace aware) that ignores external entities and DTDs.
     */
    public static DocumentBuilderFactory getBuilderFactory() {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        f.setXIncludeAware(false);
        for (String feature : new String[] { EXTERNAL_GENERAL_ENTITIES, EXTERNAL_PARAMETER_ENTITIES, LOAD_EXTERNAL_DTD }) {
            try {
                f.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // feature not known to this parser
            }
        }
        return f;
    }

    /**
     * A new namespace-aware SAX parser factory that ignores external entities and DTDs.
     */
    public static SAXParserFactory getSAXParserFactory() {
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        f.setXIncludeAware(false);
        for (String feature : new String[] { EXTERNAL_GENERAL_ENTITIES, EXTERNAL_PARAMETER_ENTITIES, LOAD_EXTERNAL_DTD }) {
            try {
                f.setFeature(feature, false);
            } catch (ParserConfigurationException | SAXException e) {
                // feature not known to this parser
            }
        }
        return f;
    }

    /**
     * A new XML reader, with the parser implementation looked up through the given class loader.
     */
    public static XMLReader getXMLParser(ClassLoader classLoader) throws SAXException {
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        try {
            if (classLoader != null)
                thread.setContextClassLoader(classLoader);
            return getSAXParserFactory().newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            thread.setContextClassLoader(old);
        }
    }

    /**
     * A SAX source reading the XML text from the reader, e.g. for JAXB unmarshalling.
     */
    public static Source getSAXSource(Reader reader) {
        try {
            return new SAXSource(getXMLParser(XMLUtil.class.getClassLoader()), new InputSource(reader));
        } catch (SAXException e) {
            throw new IllegalStateException("No XML parser available", e);
        }
    }

    /**
     * The attributes of the element by name.
     */
    public static Map<String, String> getMapFromElementAttributes(Element element) {
        Map<String, String> map = new LinkedHashMap<>();
        if (element == null)
            return map;
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            map.put(a.getNodeName(), a.getNodeValue());
        }
        return map;
    }

    /**
     * The element as XML text without an XML declaration.
     */
    public static String serialize(Element element) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IOException("Cannot serialize element " + element.getNodeName(), e);
        }
    }
}
