package com.talrero.rtl.util.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.debug.DebugException;
import com.talrero.rtl.encode.XMLEncoder;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.SystemPaths;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xpath.XPathAPI;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * XML processing utility. 
 */
@Component(service = IInitializable.class, property = "name:String=XMLUtil", immediate = true)
public class XMLUtil implements IInitializable {
    private static Logger logger = LoggerFactory.getLogger(XMLUtil.class);

    public static final String ATTR_BEG_QUERY = "[@";
    public static final String ATTR_MID_QUERY = "='";
    public static final String ATTR_END_QUERY = "']";
    public static final String MSG_NULL_DOCUMENT = "";

    public static final String SERIALIZER_ENCODING = "UTF-8";
    public static final String SERIALIZER_MIME_TYPE = "text/xml";
    /**
     * Integer.MAX_VALUE as depth means the dump never runs out of levels in practice.
     */
    public static final int XML_DUMP_ALL = 0x7fffffff;

    public static final String[] SERIALIZER_NON_ESCAPING_ELEMENTS = { "script" };

    private static DocumentBuilderFactory docBuilderFactory = null;
    private static EntityResolver s_entityResolver = null;
    private static ErrorHandler s_errorHandler = null;

    /**
     * This is the same value as Long.MIN_VALUE, and it is what getAttrLong returns on any failure.
     */
    public static final long LONG_ERROR_VALUE = -9223372036854775808L;

    private static boolean cacheXSLT = false;

    private static final String UTIL_XSL_CACHE = "rtl.util.xsl.cache";

    // Attribute names whose values are masked when dumping sanitized XML
    private static final List<String> SENSITIVE_DATA = Arrays.asList(new String[] { "password" });

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }

        OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
        init(data, "services");

    }

    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }

        shutdown();

    }

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        try {
            init();
        } catch (RtlException e) {
            // RtlException is wrapped so that OSGi activation fails with an
            // InitializationException.
            throw new InitializationException(e, 2);
        }
    }

    @Override
    public void shutdown() {
        // Clearing the cached factory, resolver and handler makes the next use after reactivation
        // build them again. The SAX parser field is not reset here.
        docBuilderFactory = null;
        s_entityResolver = null;
        s_errorHandler = null;
        cacheXSLT = false;
    }

    public static void init() throws RtlException {

        // Make sure the Xalan transformer factory is available.
        if (XalanXSLProcessor.getTransformerFactory() == null)
            throw new RtlException("POP.011.0026");

        // Caching is switched on only when the system property rtl.util.xsl.cache is set to
        // "true". Any other value, or no value, leaves it off.
        cacheXSLT = Boolean.getBoolean(UTIL_XSL_CACHE);
    }

    public static DocumentBuilderFactory getBuilderFactory() {
        if (docBuilderFactory == null) {
            // The factory is created on first use and reused. This lazy set-up is not
            // synchronized.
            docBuilderFactory = com.talrero.caf.common.XMLUtil.getBuilderFactory();
        }
        return docBuilderFactory;
    }

    public static EntityResolver getEntityResolver() {
        if (s_entityResolver == null) {
            try {
                // The resolver is rooted at the web application's "webinf" path.
                String webInfRoot = SystemPaths.getSystemPath("webinf");
                s_entityResolver = new DCEntityResolver(webInfRoot);
            } catch (Exception e) {
                // If the path lookup fails, a resolver with no root is returned without being
                // cached. The lookup is therefore tried again on the next call.
                return new DCEntityResolver(null);
            }
        }
        return s_entityResolver;
    }

    public static ErrorHandler getErrorHandler() {
        // A single handler that reports to this class's logger is shared by every parse.
        if (s_errorHandler == null) { s_errorHandler = new DCErrorHandler(logger); }
        return s_errorHandler;
    }

    /**
     * Creates a new document builder of the default type.
     *
     * @return the newly created document builder or null if an error occurs
     */
    public static DocumentBuilder newDocumentBuilder() {

        try {
            return getBuilderFactory().newDocumentBuilder();
        } catch (Exception exc) {
            logger.error(exc.getMessage(), exc);
        }
        return null;
    }

    /**
     * Creates a new Document
     *
     * @return the newly created document or <code>null</code> if an error occurs
     * @see #newDocument(Node)
     */
    public static Document newDocument() {

        try {
            return getBuilderFactory().newDocumentBuilder().newDocument();
        } catch (Exception exc) {
            logger.error(exc.getMessage(), exc);
        }
        return null;
    }

    /**
     * Creates a new document out of the a specified node
     *
     * @param cloneNode the node to be used as the root of the new document
     * @return the newly created document or <code>null</code> if an error occurs
     * @see #newDocument()
     */
    public static Document newDocument(Node cloneNode) {

        if (cloneNode == null) {
            String msg = "newDocument: null node to clone";
            logger.error(msg);
            throw new DebugException(msg);
        }

        try {
            Document document = getBuilderFactory().newDocumentBuilder().newDocument();
            // importNode copies the subtree with deep=true, so the new document does not share
            // nodes with the source.
            Node newRoot = document.importNode(cloneNode, true);
            document.appendChild(newRoot);
            return document;
        } catch (Exception exc) {
            logger.error(exc.getMessage(), exc);
        }
        return null;
    }

    /**
     * Creates a new Element node under a specified parent node
     * 
     * @param parent the parent node
     * @param name the name of the new element
     * @return a new Element node under a specified parent node
     */
    public static Node createElement(Node parent, String name) {

        Node newNode;
        if (parent instanceof Document) {
            newNode = ((Document) parent).createElement(name);
            // For a Document parent, the new element goes under the document element, not the
            // document itself. The document must therefore already have a root element, or this
            // call throws.
            return ((Document) parent).getDocumentElement().appendChild(newNode);
        }

        newNode = parent.getOwnerDocument().createElement(name);
        return parent.appendChild(newNode);
    }

    /**
     * Creates a new element with a specified text value
     *
     * @param parent the parent node
     * @param name the name of the new node
     * @param value the value of the text node for the new node
     * @return new element node with a specified text value
     */
    public static Node createElement(Node parent, String name, String value) {

        Node newNode;
        if (parent instanceof Document) {
            newNode = ((Document) parent).createElement(name);
            newNode.appendChild(((Document) parent).createTextNode(value));
            // As above, a Document parent needs an existing root element. The text node is
            // attached before the element is appended.
            return ((Document) parent).getDocumentElement().appendChild(newNode);
        }

        newNode = parent.getOwnerDocument().createElement(name);
        newNode.appendChild(parent.getOwnerDocument().createTextNode(value));
        return parent.appendChild(newNode);
    }

    /**
     * Loads and parses an XML file specified by the file name, performing basic input arguments check.
     *
     * @param xmlFile the path of the file to be loaded
     * @return the DOM document corresponding to the parsed XML file
     */
    public static Document loadDocument(String xmlFile) {

        try {
            InputStream inputStream = FileUtil.getInputStream(xmlFile);
            // A missing file is reported as null without logging.
            if (inputStream == null)
                return null;
            Document doc = loadDocumentFromInputStream(inputStream);
            inputStream.close();
            return doc;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Loads and parses an XML file specified by the file name, performing basic input arguments check.
     *
     * @param xmlFile the path of the file to be loaded
     * @return the DOM document corresponding to the parsed XML file
     * @throws SAXException if some exception occurred in XML parser while trying to parse the stream
     * @throws IOException if some I/O exception occurred while trying to read the stream
     * @throws ParserConfigurationException if server is not configured to parse XML streams
     */
    public static Document loadDocumentUncaught(String xmlFile)
            throws SAXException, IOException, ParserConfigurationException {
        // Try-with-resources closes the stream even when parsing throws. A path with no stream
        // yields null rather than an exception.
        try (InputStream inputStream = FileUtil.getInputStream(xmlFile)) {
            return inputStream == null ? null : loadDocumentFromInputStreamUncaught(inputStream);
        }
    }

    /**
     * Loads and parses an XML file contained in <code>InputStream</code>, performing basic input arguments
     * check.
     * *
     *
     * @param inputStream the <code>InputStream</code> containing XML document to be exported from.
     * @return the corresponding W3C Document
     */
    public static Document loadDocumentFromInputStream(InputStream inputStream) {

        try {
            // Bytes are decoded with StringTools.SYSTEM_ENCODING before the parser sees them, so
            // an encoding named in the XML declaration does not choose the charset.
            return _loadDocument(new InputSource(new InputStreamReader(inputStream, StringTools.SYSTEM_ENCODING)));
        } catch (UnsupportedEncodingException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Loads and parses an XML file contained in <code>InputStream</code>, performing basic input arguments
     * check.
     * 
     * @param inputStream the <code>InputStream</code> containing XML document to be exported from.
     * @return the corresponding W3C Document
     * @throws SAXException if some exception occurred in XML parser while trying to parse the stream
     * @throws IOException if some I/O exception occurred while trying to read the stream
     * @throws ParserConfigurationException if server is not configured to parse XML streams
     */
    public static Document loadDocumentFromInputStreamUncaught(InputStream inputStream)
            throws SAXException, IOException, ParserConfigurationException {
        // This uses the same fixed decoding as loadDocumentFromInputStream, but parse and
        // configuration failures are thrown to the caller.
        return _loadDocumentUncaught(new InputSource(new InputStreamReader(inputStream, StringTools.SYSTEM_ENCODING)));
    }

    /**
     * Loads and parses an XML file contained in <code>Reader</code>, performing basic input arguments check.
     * *
     *
     * @param reader <code>Reader</code> containing XML document to export from.
     * @return the corresponding W3C Document
     */
    public static Document loadDocumentFromReader(Reader reader) {

        return _loadDocument(new InputSource(reader));
    }

    /**
     * Loads and parses an XML file contained in <code>Reader</code>, performing basic input arguments check
     * 
     * @param reader <code>Reader</code> containing XML document to be exported from.
     * @return the corresponding W3C Document
     * @throws SAXException if some exception occurred in XML parser while trying to parse the stream
     * @throws IOException if some I/O exception occurred while trying to read the stream
     * @throws ParserConfigurationException if server is not configured to parse XML streams
     */
    public static Document loadDocumentFromReaderUncaught(Reader reader)
            throws SAXException, IOException, ParserConfigurationException {
        return _loadDocumentUncaught(new InputSource(reader));
    }

    /**
     * Loads and parses a supplied XML string
     *
     * @param xml string containing XML document to be exported from.
     * @return the corresponding W3C Document
     */
    public static Document loadDocumentFromXML(String xml) {

        // A null string is not checked here.
        return loadDocumentFromReader(new StringReader(xml));
    }

    /**
     * Loads and parses a supplied XML string, throws exceptions so they can be handled specifically.
     * 
     * @param xml string containing XML document to be exported from.
     * @return the corresponding W3C Document
     * @throws SAXException if some exception occurred in XML parser while trying to parse the stream
     * @throws IOException if some I/O exception occurred while trying to read the stream
     * @throws ParserConfigurationException if server is not configured to parse XML streams
     */
    public static Document loadDocumentFromXMLUncaught(String xml)
            throws SAXException, IOException, ParserConfigurationException {
        return loadDocumentFromReaderUncaught(new StringReader(xml));
    }

    /**
     * Loads and parses an XML file contained in the given source, performing basic input checking.
     * This method handles basic loading exceptions  by delegating to the supplied Error Handler
     *
     * @param inputSource the input source to be exported from
     * @return the corresponding W3C Document
     */
    protected static Document _loadDocument(InputSource inputSource) {

        // The thread context class loader is switched to the one that loaded the builder factory.
        // This lets the parser find its own implementation classes. The saved loader is restored
        // in the finally block even when parsing throws.
        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();

        try {
            ClassLoader newClassloader = getBuilderFactory().getClass().getClassLoader();
            Thread.currentThread().setContextClassLoader(newClassloader);
            DocumentBuilder builder = getBuilderFactory().newDocumentBuilder();
            builder.setEntityResolver(getEntityResolver());
            builder.setErrorHandler(getErrorHandler());
            // Parse errors go to the shared DCErrorHandler, and external entities are looked up
            // through the shared resolver.
            return builder.parse(inputSource);
        } catch (Exception e) {
            // Every failure, including Errors, is logged and turned into a null return. Callers
            // must check for null rather than catch.
            logger.error(e.getMessage(), e);
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        } finally {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
        return null;
    }

    /**
     * Loads and parses an XML file contained in the given source, throws exceptions so they can be handled
     * specifically.
     * 
     * @param inputSource the input source to be exported from
     * @return the corresponding W3C Document
     * @throws SAXException if some exception occurred in XML parser while trying to parse the stream
     * @throws IOException if some I/O exception occurred while trying to read the stream
     * @throws ParserConfigurationException if server is not configured to parse XML streams
     */
    protected static Document _loadDocumentUncaught(InputSource inputSource)
            throws SAXException, IOException, ParserConfigurationException {
        // This variant performs the same class loader swap, but parse and configuration exceptions
        // reach the caller. The finally block still restores the original loader.
        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();
        try {
            ClassLoader newClassloader = getBuilderFactory().getClass().getClassLoader();
            Thread.currentThread().setContextClassLoader(newClassloader);
            DocumentBuilder builder = getBuilderFactory().newDocumentBuilder();
            builder.setEntityResolver(getEntityResolver());
            builder.setErrorHandler(getErrorHandler());
            return builder.parse(inputSource);
        } finally {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
    }

    /**
     * Selects the first node which matches a given XPath expression.
     *
     * @param node the document node to be used as the context for the query
     * @param xpath the XPath search expression
     * @return the first node which matches the XPath expression or <code>null</code> if such node was not
     *         found
     */
    public static Node selectSingleNode(Node node, String xpath) {

        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();

        try {
            // XPathAPI is run with its own class loader as the context loader, so it resolves its
            // implementation classes consistently. The caller's loader is restored in the finally
            // block.
            ClassLoader newClassloader = XPathAPI.class.getClassLoader();
            Thread.currentThread().setContextClassLoader(newClassloader);
            // An invalid expression is logged and yields null, which cannot be told apart from "no
            // match".
            return XPathAPI.selectSingleNode(node, xpath);
        } catch (TransformerException te) {
            logger.error(te.getMessage(), te);
        } finally {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
        return null;
    }

    /**
     * Selects the first <code>Element</code> which matches the given XPath expression.
     *
     * @param node the document node to be used as the context for the query
     * @param xpath the XPath search expression
     * @return the first <code>Element</code> which matches the XPath expression or <code>null</code> if such
     *         node was not found
     */
    public static Element selectElement(Node node, String xpath) {

        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();

        try {
            ClassLoader newClassloader = XPathAPI.class.getClassLoader();
            Thread.currentThread().setContextClassLoader(newClassloader);
            // The cast assumes the first match is an Element. A match on a text or attribute node
            // throws ClassCastException, which is not caught here.
            return (Element) XPathAPI.selectSingleNode(node, xpath);
        } catch (TransformerException te) {
            logger.error(te.getMessage(), te);
        } finally {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
        return null;
    }

    /**
     * Collects all the nodes which match the given XPath expression in the given document.
     * *
     *
     * @param node the document node to be used as the context for the query
     * @param xpath the XPath expression
     * @return <code>NodeList</code> containing all the nodes which match the XPath expression or
     *         <code>null</code> if an error occurs.
     */
    public static NodeList selectNodeList(Node node, String xpath) {

        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();

        try {
            ClassLoader newClassloader = XPathAPI.class.getClassLoader();
            Thread.currentThread().setContextClassLoader(newClassloader);
            return XPathAPI.selectNodeList(node, xpath);
        } catch (TransformerException te) {
            logger.error(te.getMessage(), te);
        } finally {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
        return null;
    }

    /**
     * Collects all the nodes which match the given XPath expression in the given document.
     * *
     *
     * @param node the document node to be used as the context for the query
     * @param xpath the XPath expression
     * @return iterator containing all the nodes which match the XPath expression or <code>null</code> if
     *         an error occurs.
     */
    public static NodeIterator selectNodeIterator(Node node, String xpath) {

        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();

        try {
            ClassLoader newClassloader = XPathAPI.class.getClassLoader();
            Thread.currentThread().setContextClassLoader(newClassloader);
            return XPathAPI.selectNodeIterator(node, xpath);
        } catch (TransformerException te) {
            logger.error(te.getMessage(), te);
        } finally {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
        return null;
    }

    /**
     * Returns the SAXSource for the specified reader.
     * 
     * @param inputReader <code>Reader</code> input data. Cannot be <code>null</code>.
     * @return A <code>Source</code> source for the input reader.
     * @throws RtlException An error has occurred.
     */
    public static Source getSAXSource(Reader inputReader) throws RtlException {
        try {
            // The XML reader is obtained through this class's class loader and given the shared
            // entity resolver. The caller's reader is wrapped, not read, at this point.
            XMLReader reader = com.talrero.caf.common.XMLUtil.getXMLParser(XMLUtil.class.getClassLoader());
            reader.setEntityResolver(getEntityResolver());
            return new SAXSource(reader, new InputSource(inputReader));
        } catch (Exception e) {
            throw new RtlException(e);
        }
    }

    static SAXParser s_parser = null;
    public static final String OPEN_TAG = "<";
    public static final String CLOSE_TAG = "</";
    public static final String END_TAG = ">";
    protected static final String DOCUMENT_DECL = "<?xml version=\"1.0\" ?>";

    /**
     * Parses the xmlStream String to extract the attributes in a map and returns the map
     * @param xmlStream String representing an xmlstream 
     * @return Map containing the attributes read from the xmlStream.  The map is never null, but it might be empty.
     * @throws RtlException 
     */
    public static synchronized Map<String /*attr name*/, String /*attr value*/> getMapFromXMLAttributes(String xmlStream)
    throws RtlException {
        try {
            if (StringTools.isEmpty(xmlStream)) {
                logger.warn("xmlStream is empty.");
                return Collections.emptyMap();
            }

            // Lazily create the parser for the first time.
            if (s_parser == null) {
                SAXParserFactory spf = com.talrero.caf.common.XMLUtil.getSAXParserFactory();
                s_parser = spf.newSAXParser();
            }

            AttributesSAXHAndler handler = new AttributesSAXHAndler();
            s_parser.parse(new InputSource(new StringReader(xmlStream)), handler);
            // Errors reported to the handler are rethrown here. A document the parser recovers
            // from still fails this call.
            if (handler.getError() != null) {
                throw handler.getError();
            }
            return handler.getAttributes();
        } catch (SAXException ex) {
            logger.warn("encountered problem while trying to parse: ["+xmlStream+"]", ex);
            // The exception is rewrapped with no locator, so the logged line and column are -1.
            SAXParseException spe = new SAXParseException(ex.getMessage(), null, ex);
            logger.info("XMLUtil Parsing error at line = " + spe.getLineNumber() + " and column="
                    + spe.getColumnNumber());
            throw new RtlException(spe);
        }catch (Exception e) {
            throw new RtlException(e);
        }
    }

    /**
     * SAX handler to read the attributes name and values from the xml stream and add to a map.
     */
    final static class AttributesSAXHAndler extends DefaultHandler {
        Exception m_error = null;
        Map<String, String> m_attributes = null;

        public Exception getError() {
            return m_error;
        }

        /**
         * Returns a Map containing the attributes read from the xmlStream.  The map is never null, but it might be empty.
         * @return a Map containing the attributes read from the xmlStream.
         */
        public Map<String, String> getAttributes() {
            // If the parser reported no element at all, an empty immutable map is returned instead
            // of null.
            if (m_attributes == null)
                return Collections.emptyMap();
            else
                return m_attributes;
        }

        /**
         * Receive notification of a fatal error.
         * @param e The error information encoded as an exception.
         */
        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            super.fatalError(e);
            m_error = e;
        }

        /**
         * Receive notification of a recoverable error.
         * @param e The warning information encoded as an exception.
         */
        @Override
        public void error(SAXParseException e) throws SAXException {
            super.error(e);
            m_error = e;
        }

        /**
         * Receive notification of the start of an XML element.
         * @param uri the namespace uri (ignored)
         * @param localName the local name (ignored)
         * @param qName the QName
         * @param attributes the list of attributes for this element
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            // We only want to parse the attributes of the first element
            if (m_attributes == null) {
                m_attributes = new HashMap<String, String>();
                int len = attributes.getLength();
                for (int i = 0; i < len; i++) {
                    String name = attributes.getQName(i);
                    String value = attributes.getValue(i);
                    m_attributes.put(name, value);
                }
            }
        }
    }


    /**
     * Return the attributes in a map
     * @param element the element whose attributes are read
     * @return Map containing attributes as key and values as value
     */
    public static Map<String, String> getMapFromElementAttributes(Element element) {
        Map<String, String> map = new HashMap<String, String>();
        // A null element yields an empty, mutable map.
        if (element == null)
            return map;
        NamedNodeMap namedNodeMap = element.getAttributes();
        if (namedNodeMap == null)
            return map;

        int length = namedNodeMap.getLength();
        for (int index = 0; index < length; index++) {
            Node node = namedNodeMap.item(index);
            map.put(node.getNodeName(), node.getNodeValue());
        }

        return map;
    }


    /**
     * Return the presentation XML in a map
     * @param element the element to be read
     * @return Map containing presentation XML,where key is name of Element and attributes with it's values 
     */
    public static Map<String, Object> getMapFromElement(Element element) {
        // Attributes and child elements share one map. A child element whose tag name equals an
        // attribute name replaces that attribute's value, and repeated child tags keep only the
        // last one.
        Map<String, Object> map = new HashMap<String, Object>(XMLUtil.getMapFromElementAttributes(element));

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                // Recursion follows element nesting only, and text content is not included.
                Map<String, Object> elementMap = getMapFromElement((Element) node);
                map.put(((Element) node).getTagName(), elementMap);
            }
        }

        return map;
    }


    /**
     * Duplicate element and create exactly equal elements with attributes under parent node
     * @param parent the parent node of the new element
     * @param src the element to be duplicated
     */
    public static Element duplicateElement(Element parent, Element src) {
        if ((parent == null) || (src == null))
            return null;

        // Only the element name and its attributes are copied, never its children. The copy is
        // appended as the last child of parent.
        Element destination =
            (Element) parent.appendChild(parent.getOwnerDocument().createElement(src.getNodeName()));

        try {
            NamedNodeMap attrList = src.getAttributes();

            for (int i = 0; i < attrList.getLength(); i++) {
                Attr attr = (Attr) attrList.item(i);
                destination.setAttribute(attr.getName(), attr.getValue());
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return destination;
    }

    /**
     * Wrapping text value with xml tag.
     * 
     * @param text - text value. 
     * @param tag - xml tag name.
     * @return - text wrapped with xml tag e.g. <custom_tag>value</custom_tag> 
     */
    public static String wrapTextWithTag(String text, String tag) {
        // Neither text nor tag is escaped. For example, text "a<b" with tag "x" gives
        // "<x>a<b</x>".
        return OPEN_TAG + tag + END_TAG + text + CLOSE_TAG + tag + END_TAG;
    }

    /** 
     * Get the text content of the given node. If the node does not have text content, then attempt to
     * search its first child (If first child is a text node, it's nodeValue will be returned).
     *
     * @param node the node
     * @return the text node value or null if there was no text node
     */
    public static String getNodeText(Node node) {

        if (node == null)
            return null;

        String textValue = null;

        if (node instanceof Text) {
            // A text node returns its own value. Any other node looks only at its first child.
            textValue = node.getNodeValue();
        } else {
            Node child = node.getFirstChild();
            if (child instanceof Text) {
                Text textNode = (Text) child;
                textValue = textNode.getNodeValue();
            }
            if (child instanceof CharacterData) {
                CharacterData cdataNode = (CharacterData) child;
                textValue = cdataNode.getNodeValue();
            }
        }
        return textValue;
    }


    /** 
     * Set the text content of the given node.
     * If the node does not have a first child, then create a new text node with the specified text content
     * and add it as a first child.
     *
     * @param node the node
     * @param text the new text to be set
     */
    public static void setNodeText(Node node, String text) {

        if (node == null)
            return;

        if (node instanceof Text) {
            node.setNodeValue(text);
            return;
        } else {
            Node child = node.getFirstChild();
            if (child != null) {
                if (child instanceof Text) {
                    Text textNode = (Text) child;
                    textNode.setNodeValue(text);
                }
                if (child instanceof CharacterData) {
                    CharacterData cdataNode = (CharacterData) child;
                    cdataNode.setNodeValue(text);
                }
            } else {
                // When there is no child, a new text node is created. Its text is stored even if
                // the node is an element that previously had no content.
                child = node.getOwnerDocument().createTextNode(text);
                node.appendChild(child);
            }
        }
    }

    /**
     * Retrieves a long value from an attribute value of a given element specified by an attribute name
     * 
     * @param element the given element
     * @param attrName the attribute name
     */
    public static long getAttrLong(Element element, String attrName) {

        try {
            // Long.MIN_VALUE, which equals LONG_ERROR_VALUE, is the one error result for every
            // failure, including values that do not parse.
            if ((element == null) || (attrName == null))
                return Long.MIN_VALUE;

            String szValue = element.getAttribute(attrName);
            if (szValue == null)
                return Long.MIN_VALUE;

            return Long.parseLong(szValue);
        } catch (NumberFormatException exc) {
            logger.error(exc.getMessage(), exc);
        }

        // Return error
        return Long.MIN_VALUE;
    }

    /**
     * Retrieves value for the specified attribute and returns a default if it is not present
     * 
     * @param element the element whose attribute value is to be retrieved
     * @param attrName the attribute String name of the attribute whose value is to be retrieved
     * @param defaultValue the default value to use if the attribute is not present
     */
    public static String getAttributeDef(Element element, String attrName, String defaultValue) {

        if (element == null || StringTools.isEmpty(attrName))
            return defaultValue;

        String attrValue = defaultValue;


        // hasAttribute is needed because getAttribute returns an empty string, not null, for an
        // attribute that is absent. Without the check the default would never be used.
        if (element.hasAttribute(attrName)) { attrValue = element.getAttribute(attrName); }

        return attrValue;
    }

    /**
     * Text is collected depth-first in document order. For example, <a>x<b>y</b>z</a> yields
     * "xyz".
     */
    private static void textToBuffer(Node node, StringBuffer buffer) {

        if (node == null)
            return;

        if (node instanceof Text) {
            Text textNode = (Text) node;
            buffer.append(textNode.getNodeValue());
        }

        Node nodeCurrent = null;
        NodeList nodeList = node.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            nodeCurrent = nodeList.item(i);
            textToBuffer(nodeCurrent, buffer);
        }
    }

    /** 
     * Get text content of the given node by calling this method recursively for every node and appending
     * text node text.
     *
     * @param node the node
     * @return concatenated text node values or <code>null</code> if the node is <code>null</code>.
     */
    public static String getAllText(Node node) {

        if (node == null)
            return null;

        StringBuffer buffer = new StringBuffer();
        textToBuffer(node, buffer);

        return buffer.toString();
    }
    /** 
     * Find the node by XPath and get their text content. 
     * @param aNode  the node
     * @param xPath  the XPath expression
     * @return  text node content 
     */
    public static String getNodeTextByXPath(Node aNode, String xPath) {

        String sResult = null;

        Node foundNode = selectSingleNode(aNode, xPath);

        // If nothing matches, or the expression is invalid, the result is null.
        if (foundNode != null)
            sResult = getAllText(foundNode);

        return sResult;
    }

    /** 
     * Find the node by XPath and get their text content as a boolean
     *
     * @param aNode  the node
     * @param xPath  the XPath expression
     * @param defValue the default if it is not a boolean
     * @return  text node content as boolean
     */
    public static boolean getBooleanByXPath(Node aNode, String xPath, boolean defValue) {
        String nodeText = getNodeTextByXPath(aNode, xPath);
        // A missing node produces null text, which resolves to defValue.
        return StringTools.parseBooleanDef(nodeText, defValue);

    }

    /** 
     * Creates a list of node text values which are found for all the nodes contained in the given
     * <code>NodeList</code>
     *
     * @param nodeList the <code>NodeList</code> containing the nodes
     * @return a list of node texts.
     */
    public static List<String> getNodeTexts(NodeList nodeList) {

        Node currentNode = null;
        // Each entry is the full concatenated text of the node, so the list has one entry per
        // node, in list order.
        ArrayList<String> strings = new ArrayList<String>(nodeList.getLength());

        for (int i = 0; i < nodeList.getLength(); i++) {
            currentNode = nodeList.item(i);
            strings.add(XMLUtil.getAllText(currentNode));
        }
        return strings;
    }

    /**
     * Retrieve the value of the attribute, returning an empty string instead of <code>null</code>.
     *
     * @param element the element to get the attribute from.
     * @param attribute the name of the attribute to extract the value from.
     */
    public static String getSafeAttribute(Element element, String attribute) {
        String attr = element.getAttribute(attribute);
        if (attr == null) {
            return "";
        }
        return attr;
    }

    /**
     * Retrieve the value of the specified attribute, throw an exception if is is not found.
     */
    public static String getAttributeEx(Element element, String attribute) {
        String attrValue = element.getAttribute(attribute);
        // An empty value counts as "not found", because DOM returns "" for an absent attribute. A
        // present but empty attribute therefore throws as well.
        if (StringTools.isEmpty(attrValue)) {
            String msg = "getAttributeEx: attribute \"" + attribute + "\" was not found";
            logger.error(msg);
            throw new DebugException(msg);
        }

        return attrValue;
    }

    /**
     * Transfrom an input XML using the supplied XSL and format the output as XML.
     * *
     *
     * @param source spec that determines the location of the input to be transformed. This method assumes
     *            that the reader has properly resolved the location of the input. For example, if an
     *            URL-Connection was used to fetch the input form some host, the resolved URL would be passed
     *            in.
     * @param xslreader xsl spec that determines the location of the XSL which will be used for the
     *            transformation. This method assumes that the reader has properly resolved the location of
     *            the XSL.
     * @return string containing the transformed XML.
     */
    public static String transformXSLtoStr(Source source, Reader xslreader) throws TransformerException {

        // The stylesheet is read from the reader every time. No system id is set, so relative
        // references in the stylesheet have no base.
        IXSLProcessor processor = XSLProcessorFactory.getXSLProcessor();
        Source xslSource = new StreamSource(xslreader);
        StringWriter out = new StringWriter();
        processor.process(source, xslSource, new StreamResult(out));
        return out.toString();

    }

    /**
     * Transfrom an input XML using the supplied XSL and parameters and format the output as XML.
     * *
     *
     * @param source spec that determines the location of the input to be transformed. This method assumes
     *            that the reader has properly resolved the location of the input. For example, if an
     *            URL-Connection was used to fetch the input form some host, the resolved URL would be passed
     *            in.
     * @param xslreader xsl spec that determines the location of the XSL which will be used for the
     *            transformation. This method assumes that the reader has properly resolved the location of
     *            the XSL.
     * @param params hashmap containing name/value pairs (Strings) which correspond to parameters used by
     *            xslreader
     * @return string containing the transformed XML.
     */
    public static String transformXSLtoStr(Source source, Reader xslreader, HashMap<String, ?> params)
            throws TransformerException {

        IXSLProcessor processor = XSLProcessorFactory.getXSLProcessor();
        Source xslSource = new StreamSource(xslreader);
        StringWriter out = new StringWriter();
        processor.process(source, xslSource, new StreamResult(out), params);
        return out.toString();

    }

    /**
     * Transfrom an input XML using the supplied XSL and format the output as XML.
     * *
     *
     * @param source spec that determines the location of the input to be transformed. This method assumes
     *            that the reader has properly resolved the location of the input. For example, if an
     *            URL-Connection was used to fetch the input form some host, the resolved URL would be passed
     *            in.
     * @param location string that denotes the location of the XSL document.
     * @return string containing the transformed XML.
     */
    public static String transformXSLtoStr(Source source, String location) throws TransformerException {
        try (InputStream is = FileUtil.getInputStream(location)) {
            Source xslSource = new StreamSource(is);
            // The stylesheet's system id is set only when caching is enabled. When it is set,
            // relative references inside the stylesheet resolve against location.
            if (cacheXSLT) { xslSource.setSystemId(location); }
            StringWriter out = new StringWriter();
            XSLProcessorFactory.getXSLProcessor().process(source, xslSource, new StreamResult(out));
            return out.toString();
        } catch (IOException e) {
            // Only the message of the I/O failure is carried over. The original exception is not
            // chained.
            throw new TransformerException(e.getMessage());
        }
    }


    /**
     * Transfrom an input XML using the supplied XSL and format the output as XML.
     * *
     *
     * @param source spec that determines the location of the input to be transformed. This method assumes
     *            that the reader has properly resolved the location of the input. For example, if an
     *            URL-Connection was used to fetch the input form some host, the resolved URL would be passed
     *            in.
     * @param location string that denotes the location of the XSL document.
     * @param params hashmap containing name/value pairs (Strings) which correspond to parameters used by
     *            location
     * @return string containing the transformed XML.
     */
    public static String transformXSLtoStr(Source source, String location, HashMap<String, ?> params)
            throws TransformerException {
        try (InputStream is = FileUtil.getInputStream(location)) {
            Source xslSource = new StreamSource(is);
            if (cacheXSLT) { xslSource.setSystemId(location); }
            StringWriter out = new StringWriter();
            XSLProcessorFactory.getXSLProcessor().process(source, xslSource, new StreamResult(out), params);
            return out.toString();
        } catch (IOException e) {
            throw new TransformerException(e.getMessage());
        }
    }


    /**
     * Transform an input XML using the supplied XSL
     * *
     *
     * @param source spec that determines the location of the input to be transformed. This method assumes
     *            that the reader has properly resolved the location of the input. For example, if an URL
     *            Connection was used to fetch the input form some host, the resolved URL would be passed in.
     * @param xslreader xsl spec that determines the location of the XSL which will be used for the
     *            transformation. This method assumes that the reader has properly resolved the location of
     *            the XSL.
     * @param out node that will contain result of the transformation
     */
    public static void transformXSLtoDoc(Source source, Reader xslreader, Node out)
            throws TransformerException {

        Source xslSource = new StreamSource(xslreader);
        // The result is written into out as a DOM tree.
        XSLProcessorFactory.getXSLProcessor().process(source, xslSource, new DOMResult(out));

    }


    /**
     * Transform an input XML using the supplied XSL and parameters
     * *
     *
     * @param source spec that determines the location of the input to be transformed. This method assumes
     *            that the reader has properly resolved the location of the input. For example, if an URL
     *            Connection was used to fetch the input form some host, the resolved URL would be passed in.
     * @param xslreader xsl spec that determines the location of the XSL which will be used for the
     *            transformation. This method assumes that the reader has properly resolved the location of
     *            the XSL.
     * @param out node that will contain result of the transformation
     * @param params hashmap containing name/value pairs (Strings) which correspond to parameters used by
     *            xslreader
     */
    public static void transformXSLtoDoc(Source source, Reader xslreader, Node out, HashMap<String, ?> params)
            throws TransformerException {

        Source xslSource = new StreamSource(xslreader);
        XSLProcessorFactory.getXSLProcessor().process(source, xslSource, new DOMResult(out), params);

    }


    /**
     * Transform an input XML using the supplied XSL
     * *
     *
     * @param source spec that determines the location of the input to be transformed. This method assumes
     *            that the reader has properly resolved the location of the input. For example, if an URL
     *            Connection was used to fetch the input form some host, the resolved URL would be passed in.
     * @param location string that denotes the location of the XSL document.
     * @param out node that will contain result of the transformation.
     */
    public static void transformXSLtoDoc(Source source, String location, Node out)
            throws TransformerException {
        try (InputStream is = FileUtil.getInputStream(location)) {
            Source xslSource = new StreamSource(is);
            if (cacheXSLT) { xslSource.setSystemId(location); }
            XSLProcessorFactory.getXSLProcessor().process(source, xslSource, new DOMResult(out));
        } catch (IOException e) {
            throw new TransformerException(e.getMessage());
        }
    }

    /**
     * Transform an input XML using the supplied XSL and parameters
     * *
     *
     * @param source spec that determines the location of the input to be transformed. This method assumes
     *            that the reader has properly resolved the location of the input. For example, if an URL
     *            Connection was used to fetch the input form some host, the resolved URL would be passed in.
     * @param location string that denotes the location of the XSL document.
     * @param out node that will contain result of the transformation.
     * @param params hashmap containing name/value pairs (Strings) which correspond to parameters used by
     *            location
     */
    public static void transformXSLtoDoc(Source source, String location, Node out, HashMap<String, ?> params)
            throws TransformerException {
        try (InputStream is = FileUtil.getInputStream(location)) {
            Source xslSource = new StreamSource(is);
            if (cacheXSLT) { xslSource.setSystemId(location); }
            XSLProcessorFactory.getXSLProcessor().process(source, xslSource, new DOMResult(out), params);
        } catch (IOException e) {
            throw new TransformerException(e.getMessage());
        }
    }

    /**
     * Clean the cached for the supplied XSL.
     *
     * @param source <code>Source</code> XSL document source.
     */
    public static void flushXSLCache(Source source) {
        // This clears the cached template for one stylesheet source.
        XSLProcessorFactory.getXSLProcessor().flushTemplateCache(source);
    }

    /**
     * Clean the XSLT Template cache
     *
     */
    public static void flushXSLCache() {
        XSLProcessorFactory.getXSLProcessor().flushTemplateCache();
    }


    /**
     * Returns a compact String representation of a org.w3c.dom.Node.
     * This method can print out all the nodes in the document if the depth parameter is set to
     * XMLUtil.XML_DUMP_ALL
     * 
     * @param node org.w3c.dom.Node to print
     * @param depth the depth to print the tree
     * @return a string representing the xml tree
     */
    public static String toString(Node node, int depth) {
        StringWriter writer = new StringWriter();
        try {

            dumpXML(node, writer, depth);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }

        return writer.toString();
    }

    /**
     * Returns a compact String representation of a org.w3c.dom.Node.
     * This method can print out all the nodes in the document if the depth parameter is set to
     * XMLUtil.XML_DUMP_ALL
     * This method can sanitize the data such as passwords
     * of the node before printing
     * 
     * @param node org.w3c.dom.Node to print
     * @param depth the depth to print the tree
     * @param sanitize whether to sanitize the xml for sensitive data
     * @return a string representing the xml tree
     */
    public static String toString(Node node, int depth, boolean sanitize) {
        StringWriter writer = new StringWriter();
        try {

            _dumpXML(node, writer, depth, depth, sanitize);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }

        return writer.toString();
    }

    /**
     * Writes a String representation of a org.w3c.dom.Node.
     * 
     * @param node org.w3c.dom.Node to dump
     * @param out the writer to dump the xml to
     * @param depth the depth to dump
     */
    public static void dumpXML(Node node, Writer out, int depth) throws IOException {
        _dumpXML(node, out, depth, depth, false);
    }

    /**
     * Writes a String representation of a org.w3c.dom.Node.
     * The depth parameter determines when to stop an walking the tree, while totalDepth
     * is used to write the document formatted with tabs
     * 
     * @param node org.w3c.dom.Node to dump
     * @param out the writer to dump the xml to
     * @param depth the depth to dump
     * @param totalDepth the totalDepth of the document
     * @param sanitize whether to sanitize the xml for sensitive data
     */
    protected static void _dumpXML(Node node, Writer out, int depth, int totalDepth, boolean sanitize)
            throws IOException {

        // is there anything to do?
        if (node == null) {
            return;
        }

        // A negative depth is the stop signal for this walk. A depth of 0 still prints the current
        // node, but none of its children.
        if (depth < 0) {
            return;
        }

        NodeList children = null;
        int type = node.getNodeType();
        switch (type) {
            // print document
            case Node.DOCUMENT_NODE: {
                // The declaration is always written first, whatever the document's own prolog
                // held.
                out.write(XMLUtil.DOCUMENT_DECL);
                DocumentType docType = ((Document) node).getDoctype();
                // A DOCTYPE is written only when it carries a public or system identifier. The
                // internal subset is never written.
                if (docType != null && (docType.getPublicId() != null || docType.getSystemId() != null)) {
                    out.write(System.getProperty("line.separator"));
                    out.write("<!DOCTYPE ");
                    out.write(docType.getNodeName());
                    if (docType.getPublicId() != null) {
                        out.write(" PUBLIC \"");
                        out.write(docType.getPublicId());
                        if (docType.getSystemId() != null) {
                            out.write("\" \"");
                            out.write(docType.getSystemId());
                        }
                    } else {
                        out.write(" SYSTEM \"");
                        out.write(docType.getSystemId());
                    }
                    out.write("\" >");
                }

                // The document node passes its own depth to the root element. So depth counts
                // element levels below the root, not the document node itself.
                _dumpXML(((Document) node).getDocumentElement(), out, depth, totalDepth, sanitize);
                out.write(System.getProperty("line.separator"));
                break;
            }

            // print element with attributes
            case Node.ELEMENT_NODE: {
                out.write(System.getProperty("line.separator"));
                // Indentation is the number of levels already descended: totalDepth minus the
                // remaining depth. For example, totalDepth 3 and depth 1 gives two tabs.
                out.write(StringTools.charStr('\t', totalDepth - depth));
                out.write('<');
                out.write(node.getNodeName());
                // Attributes are printed in name order, so two dumps of the same element compare
                // equal as strings.
                Attr attrs[] = sortAttributes(node.getAttributes());
                for (int i = 0; i < attrs.length; i++) {
                    Attr attr = attrs[i];
                    out.write(' ');
                    out.write(attr.getNodeName());
                    out.write("=\"");
                    // The masking is case-insensitive against SENSITIVE_DATA. For example, an
                    // attribute named "Password" is printed as ***** when sanitize is true, and
                    // text content is never masked.
                    if(sanitize && SENSITIVE_DATA.stream()
                    		.anyMatch(x -> x.equalsIgnoreCase(attr.getNodeName()))) {
                    	 out.write("*****");
                    } else {
                        out.write(normalize(attr.getNodeValue()));
	                }
                    out.write('\"');
                }

                children = node.getChildNodes();
                if (children != null) {
                    int len = children.getLength();
                    // The start tag is closed with '>' only when there are children and at least
                    // one more level may be printed. Otherwise it is left open so that the "/>"
                    // written after the switch turns it into an empty-element tag.
                    if (len > 0 && depth - 1 >= 0) {
                        out.write('>');
                    }
                    for (int i = 0; i < len; i++) {
                        // Children are always visited, but once depth - 1 drops below zero each
                        // recursive call returns at the depth check. So nodes below the requested
                        // depth produce no output.
                        _dumpXML(children.item(i), out, depth - 1, totalDepth, sanitize);
                    }
                }
                break;
            }

            // handle entity reference nodes
            case Node.ENTITY_REFERENCE_NODE: {
                children = node.getChildNodes();
                if (children != null) {
                    int len = children.getLength();
                    for (int i = 0; i < len; i++) {
                        _dumpXML(children.item(i), out, depth - 1, totalDepth, sanitize);
                    }
                }
                break;
            }
            // print cdata sections
            case Node.CDATA_SECTION_NODE: {
                out.write(System.getProperty("line.separator"));
                out.write(StringTools.charStr('\t', totalDepth - depth));
                out.write("<![CDATA[");
                // CDATA content is written raw, without the normalize() encoding that text and
                // attribute values get.
                out.write(node.getNodeValue());
                out.write("]]>");
                break;
            }

            // print text
            case Node.TEXT_NODE: {
                // Text is trimmed, and whitespace-only text nodes are dropped entirely, so
                // indentation whitespace from the source does not show up in the dump.
                String nodeValue = node.getNodeValue().trim();
                if (nodeValue.length() > 0) {
                    out.write(normalize(nodeValue));
                }
                break;
            }

            // print processing instruction
            case Node.PROCESSING_INSTRUCTION_NODE: {
                if (!StringTools.isEmpty(node.getNodeName())) {
                    out.write(node.getNodeName());
                    String data = node.getNodeValue();
                    if (data != null && data.length() > 0) {
                        out.write(' ');
                        out.write(data);
                    }
                    out.write("?>");
                }
                break;
            }

            // print comment
            case Node.COMMENT_NODE: {
                out.write(System.getProperty("line.separator"));
                out.write(StringTools.charStr('\t', totalDepth - depth));
                out.write("<!--");
                String data = node.getNodeValue();
                if (data != null && data.length() > 0) { out.write(data); }
                out.write("-->");
                break;
            }
        }

        // This closing step must run after the switch because the element's children are written
        // between the start tag and here. It repeats the test used when the '>' was written, so
        // every opened tag gets a matching close.
        if (type == Node.ELEMENT_NODE) {
            if (children != null && children.getLength() > 0 && depth - 1 >= 0) {
                // An element whose only child is a text node keeps its closing tag on the same
                // line. For example, it prints <name>value</name> rather than putting </name> on
                // its own indented line.
                if (children.getLength() == 1
                    && children.item(0).getNodeType() == Node.TEXT_NODE) { /* do not write a return */ } else {
                    out.write(System.getProperty("line.separator"));
                    out.write(StringTools.charStr('\t', totalDepth - depth));
                }
                out.write("</");
                out.write(node.getNodeName());
                out.write('>');
            } else {
                out.write("/>");
            }
        }

        // The writer is flushed after every node, so a partial dump is visible even if a later
        // write throws.
        out.flush();
    }

    // Returns the attributes sorted by node name.
    protected static Attr[] sortAttributes(NamedNodeMap attrs) {

        // A null attribute map yields an empty array, so non-element nodes can be passed in
        // safely.
        int len = attrs != null ? attrs.getLength() : 0;
        Attr array[] = new Attr[len];
        for (int i = 0; i < len; i++) {
            array[i] = (Attr) attrs.item(i);
        }
        // This is a selection sort by String.compareTo, which is case-sensitive. For example, [id,
        // Class, name] becomes [Class, id, name] because upper-case letters sort before lower-case
        // ones.
        for (int i = 0; i < len - 1; i++) {
            String name = array[i].getNodeName();
            int index = i;
            for (int j = i + 1; j < len; j++) {
                String curName = array[j].getNodeName();
                if (curName.compareTo(name) < 0) {
                    name = curName;
                    index = j;
                }
            }
            if (index != i) {
                Attr temp = array[i];
                array[i] = array[index];
                array[index] = temp;
            }
        }

        return (array);
    }

    // Encodes XML special characters.
    public static String normalize(String s) {

        return XMLEncoder.encoder().encode(s);
    }

    private static void toString(Writer out, Node node, Map<String, String> outputProps) throws IOException {

        try {
            TransformerFactory xformFactory = TransformerFactory.newInstance();

            // Disallow access to external DTDs and stylesheets.
            try {
            	// An empty string allows no protocol at all. Processors that do not know the
            	// attribute throw, and that case is only logged so serialization can continue.
            	xformFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			} catch (Throwable t) {
				logger.debug("Exception was thrown. The feature '"+XMLConstants.ACCESS_EXTERNAL_DTD+"' is probably not supported by your XML processor.");
			}

			try {
				xformFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			} catch (Throwable t) {
				logger.debug("Exception was thrown. The feature '"+XMLConstants.ACCESS_EXTERNAL_STYLESHEET+"' is probably not supported by your XML processor.");
			}
            
            
            // A transformer created without a stylesheet copies its input unchanged, so this
            // simply serializes the node.
            Transformer idTransform = xformFactory.newTransformer();

            // Set the specified properties
            Optional.ofNullable(outputProps)
                    .ifPresent(props -> props.forEach((k, v) -> idTransform.setOutputProperty(k, v)));

            Source input = new DOMSource(node);
            Result output = new StreamResult(out);
            idTransform.transform(input, output);
        } catch (javax.xml.transform.TransformerConfigurationException e) {
            // Transformer failures are reported as IOException and carry only the message.
            throw new IOException(e.getMessage());
        } catch (javax.xml.transform.TransformerException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Convert a <code>org.w3c.dom.Node</code> (Element) to <code>java.lang.String</code>.
     * *
     *
     * @param node The <code>org.w3c.dom.Node</code> to be written.
     *
     * @return String representation of supplied <code>org.w3c.dom.Node</code>
     */
    public static String toString(Node node) {

        return toString(node, false);
    }


    /**
     * Converts the supplied Node to a String. Only Element nodes are serialized; for any other node an
     * empty string is returned.
     * *
     *
     * @param node : The input Node to be serialized.
     * @param minimizeXMLSize : currently ignored.
     * @return String representation of the supplied org.w3c.dom.Node.
     */
    public static String toString(Node node, boolean minimizeXMLSize) {

        if (node == null)
            return MSG_NULL_DOCUMENT;

        // Only Elements are serialized. A Document passed as a Node also returns an empty string,
        // so callers with a Document need toString(Document).
        if (!(node instanceof Element))
            return MSG_NULL_DOCUMENT;

        Element element = (Element) node;
        try {
            StringWriter out = new StringWriter();
            toString(out, element, null);
            return out.toString();
        } catch (Exception e) {
            // Serialization failures are logged and turned into an empty string, the same result
            // as for null input.
            logger.error(e.getMessage(), e);
            return MSG_NULL_DOCUMENT;
        }
    }

    /**
     * Converts a Document to a String.
     *
     * @param document : The Document to be converted.
     * @return String representation of the Document.
     */
    public static String toString(Document document) {

        return toString(document, null);
    }

    /**
     * Converts a Document to a String.
     * *
     *
     * @param document : The Document to be converted
     * @param outputProps : Optional output properties
     * @return String representation of the Document.
     */
    public static String toString(Document document, Map<String, String> outputProps) {

        // A null document gives an empty string rather than an exception.
        if (document == null)
            return MSG_NULL_DOCUMENT;
        try {
            StringWriter out = new StringWriter();
            toString(out, document, outputProps);
            return out.toString();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return MSG_NULL_DOCUMENT;
        }
    }

    /**
     * Encodes a namespace or attribute name so that it satisfies the XML QName syntax.
     * An underscore is prepended if the first character is not an underscore or a (Latin-1) letter.
     * Every character other than (Latin-1) letters, digits, '_', '-' and '.' is replaced by a
     * middle dot followed by its code written in two lower-case hexadecimal digits, or, for a
     * code above 0xff, by 'u' and four lower-case hexadecimal digits.
     *
     * @param s : string to be encoded
     * @return Encoded namespace or attribute name.
     */
    public static String encodeToQName(String s) {
        // Ten extra characters are reserved for a leading underscore and a few three-character
        // escapes.
        StringBuffer qname = new StringBuffer(s.length() + 10);
        if (s.length() > 0) {
            char ch = s.charAt(0);
            // The underscore prefix makes a name legal when it starts with a digit or another
            // non-letter. For example, "1abc" becomes "_1abc".
            if (ch != '_'
                && (ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z')
                && (ch < '\u00c0' || ch > '\u00d6') && (ch < '\u00d8' || ch > '\u00f6')
                && (ch < '\u00f8' || ch > '\u00ff')) { qname.append('_'); }
        }
        int i = 0;
        for (i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // The middle dot is itself escaped, as ·b7. That way a literal middle dot in the input
            // cannot be mistaken for the start of an escape sequence.
            if (ch != '\u00b7'
                && (ch == '_' || ch == '-' || ch == '.' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z'
                || ch >= '\u00c0' && ch <= '\u00d6' || ch >= '\u00d8' && ch <= '\u00f6'
                || ch >= '\u00f8' && ch <= '\u00ff' || ch >= '0' && ch <= '9')) { qname.append(ch); } else {
                // A code up to 0xff is split into two hex digits. For example, a space (0x20)
                // gives hi 2 and lo 0, so it is written as "·20", and '/' (0x2f) is written as
                // "·2f". A code above 0xff is written as 'u' and four hex digits, so U+4E2D gives
                // "·u4e2d"; 'u' is no hex digit, so it cannot be read as a two-digit escape.
                int hi = ch / 16, lo = ch % 16;
                qname.append('\u00b7');
                if (ch > 0xff) { qname.append('u').append(Integer.toHexString(0x10000 + ch).substring(1)); } else {
                qname.append((char) (hi < 10 ? '0' + hi : 'a' + hi - 10));
                qname.append((char) (lo < 10 ? '0' + lo : 'a' + lo - 10)); }
            }
        }
        return qname.toString();
    }

    /**
      * Tries to resolve <code>childName</code> xpath inside parent node, adds new element if child could
      * not be resolved. Sets the specified <code>childValue</code> toString() result to resolved or newly
      * created child.
     */
    public static void ensureChildElement(Node parent, String childName, Object childValue) {
        // childName is used as an XPath expression when looking up the child. When nothing
        // matches, the same string is used as the new element's name, so it must be a plain
        // element name for the create step to work.
        Node readyElement = selectSingleNode(parent, childName);
        if (readyElement == null) {
            readyElement = parent.getOwnerDocument().createElement(childName);
            parent.appendChild(readyElement);
        }
        // childValue must be non-null, since toString() is called on it.
        setNodeText(readyElement, childValue.toString());
    }

    /**
      * Removes all the children of parent that have the same name
     */
    public static void removeChild(Element parent, String childName) {
        NodeList nodeList = parent.getElementsByTagName(childName);
        Node currentNode = null;
        for (int i = 0; i < nodeList.getLength(); i++) {
            currentNode = nodeList.item(i);
            parent.removeChild(currentNode);
        }
    }

    /**
      * Replaces every node matching the XPath expression with copies of its children,
      * appended to the node's parent.
     */
    public static void excludeElements(Document document, String xpathToExclude) {

        Node excludeNode;
        Element elRoot = document.getDocumentElement();

        // The expression is evaluated again after every removal, because excluding a node changes
        // the tree. The loop ends only when nothing matches.
        for (excludeNode = selectSingleNode(elRoot, xpathToExclude); excludeNode != null;
                excludeNode = selectSingleNode(elRoot, xpathToExclude)) { excludeElement(excludeNode); }
    }


    /**
      * Appends copies of the node's children to its parent and removes the node.
     */
    public static void excludeElement(Node nodeExclude) {
        Node nodeParent = nodeExclude.getParentNode();

        NodeList childList = nodeExclude.getChildNodes();
        if (!isEmpty(childList)) {
            // Deep clones of the children are appended to the end of the parent. The original
            // node's children are left in place until the node itself is removed.
            for (int i = 0; i < childList.getLength(); i++) {
                Node nodeChild = childList.item(i);
                Node nodeClone = nodeChild.cloneNode(true);
                nodeParent.appendChild(nodeClone);
            }
        }

        // The node is removed after its children have been cloned.
        nodeParent.removeChild(nodeExclude);
    }

    /**
      * Removes the specified element element from its xml hierarchy
      * If the element does not have a parent node does nothing.
     */
    public static void removeElement(Element element) {
        Node parentNode = element.getParentNode();
        // A node that has no parent is left as it is.
        if (parentNode != null) { parentNode.removeChild(element); }
    }

    /**
      * Merge a sub node from the source document into the target document
      *
     */
    public static void mergeNodeInDocument(
        String srcFilePath,
        String targetFilePath,
        String srcXpathQuery,
        String targetXpathQuery) throws IOException {

        Document srcDoc = loadDocument(srcFilePath);
        Document targetDoc = loadDocument(targetFilePath);

        // The source and target are located independently, possibly with different expressions.
        // Nothing is written when the source or target match is missing.
        Node srcNode = selectSingleNode(srcDoc.getDocumentElement(), srcXpathQuery);

        Node targetNode = selectSingleNode(targetDoc.getDocumentElement(), targetXpathQuery);

        if (srcNode == null || targetNode == null)
            return;

        mergeNodes(srcNode, targetNode);

        // The merged target document overwrites the target file, using the platform default
        // charset.
        Writer outputWriter = new FileWriter(targetFilePath);
        toString(outputWriter, targetDoc, null);

        outputWriter.close();
    }

    /**
      * Merge a sub node from the source document into the target document
      *
     */
    public static void mergeNodeInDocument(String srcFilePath, String targetFilePath, String xpathQuery)
            throws IOException {
        mergeNodeInDocument(srcFilePath, targetFilePath, xpathQuery, xpathQuery);
    }

    /**
	 * Merges two nodes together. The source node overrides the target node and any new elements that are
	 * not already contained within the target node are added.
	 *
	 * @param srcNode The source node to merge into the target node.
	 * @param targetNode The target node that will be overridden.
	 *
	 * @return A node reference to the targetNode.
	 */
    public static Node mergeNodes(Node srcNode, Node targetNode) {
        // first,we merge our attributes, but only if this is supporting treenodes, which may contain
        // attributes.
        if (targetNode instanceof Element) {
            NamedNodeMap attrs = srcNode.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node node = attrs.item(i);
                // A namespaced attribute is set with setAttributeNS, so its namespace is kept on
                // the target. Source attributes override target attributes with the same name, and
                // target-only attributes are kept.
                if (node.getNamespaceURI() != null) {
                    ((Element) targetNode).setAttributeNS(
                        node.getNamespaceURI(),
                        node.getNodeName(),
                        node.getNodeValue());
                } else { ((Element) targetNode).setAttribute(node.getNodeName(), node.getNodeValue()); }
            }
        }

        // we then set the node value. This way, if we
        // have any text brother nodes, the value pre-merge
        // will be overwritten.
        if (srcNode.getNodeType() == Node.TEXT_NODE) { targetNode.setNodeValue(srcNode.getNodeValue()); }

        NodeList srcNodeList = srcNode.getChildNodes(),
                targetNodeList = targetNode.getChildNodes();
        // Children are matched by position. When the types or names differ, an imported copy of
        // the source child is inserted before the target child. This shifts the target list by
        // one, so the next index is compared against the node that was just displaced.
        for (int i = 0; i < srcNodeList.getLength(); i++) {
            Node srcChildNode = srcNodeList.item(i);
            if (i < targetNodeList.getLength()) {
                // If the node at our offset, is not the same type,
                // then we insert the node in our TargetNode,
                // at the offset
                Node targetChildNode = targetNodeList.item(i);

                // if the node type and name of the node in our targetNode
                // at the given position is not the same as our srcChildNode,
                // then we will insert the node of our srcChildNode, into
                // the node at our given targetChildNode position.
                // Otherwise,we should simply merge the two nodes.
                if (srcChildNode.getNodeType() != targetChildNode.getNodeType()
                    || !srcChildNode.getNodeName().equals(targetChildNode.getNodeName())) {
                    targetNode.insertBefore(
                        targetNode.getOwnerDocument().importNode(srcChildNode, true),
                        targetChildNode);
                } else { mergeNodes(srcChildNode, targetChildNode); }
            } else {
                // Source children beyond the target's count are appended as imported deep copies.
                targetNode.appendChild(targetNode.getOwnerDocument().importNode(srcChildNode, true));
            }
        }
        return targetNode;
    }

    public static boolean isValidNCName(String ncName) {
        // The pattern needs at least two characters, a letter or underscore followed by word
        // characters, '-' or '.'.
        Pattern p = Pattern.compile("^[_A-Za-z][-\\w\\.]+");
        Matcher m = p.matcher(ncName);
        return m.matches();
    }

    /**
      * Replace a sub node from the source document into the target document
      *
     */
    public static void replaceNodeInDocument(String srcFilePath, String targetFilePath, String xpathQuery)
            throws IOException {

        Document srcDoc = loadDocument(srcFilePath);
        Document targetDoc = loadDocument(targetFilePath);

        Node srcNode = selectSingleNode(srcDoc.getDocumentElement(), xpathQuery);
        Node targetNode = selectSingleNode(targetDoc.getDocumentElement(), xpathQuery);

        // Nothing is written to disk when either expression finds no match.
        if (srcNode == null || targetNode == null)
            return;

        replaceNode(srcNode, targetNode);

        Writer outputWriter = new FileWriter(targetFilePath);
        toString(outputWriter, targetDoc, null);

        outputWriter.close();
    }

    /**
      * Replaces the XML subtree having the target node as root node, with the
      * XML subtree having the source node as root node.
      * 
      * @param srcNode the root node of the XML subtree to be inserted into the target document.
      * @param targetNode the root node of the XML subtree that will be replaced with the source subtree
      */
    public static void replaceNode(Node srcNode, Node targetNode) {
        // The source is imported so it belongs to the target's document before being inserted.
        Node newNode = targetNode.getOwnerDocument().importNode(srcNode, true);

        // Insert the imported copy of the source node before the target node,
        // then remove the target node.
        targetNode.getParentNode().insertBefore(newNode, targetNode);
        // The target is removed by casting it to Element, so targetNode must be an Element.
        XMLUtil.removeElement((Element) targetNode);

    }

    /**
     * Asserts wether <code>NodeList</code> is empty or not
     * 
     * @param nodeList <code>NodeList</code> which is asserted
     * 
     * @return <code>true</code> if <code>nodeList</code> 
     *         is empty; <code>false</code> otherwise
     **/
    public static boolean isEmpty(NodeList nodeList) {
        return nodeList == null || nodeList.getLength() == 0 ? true : false;
    }

    /**
     * Asserts wether <code>NodeList</code> is not empty
     * 
     * @param nodeList <code>NodeList</code> which is asserted
     * 
     * @return <code>true</code> if <code>nodeList</code> 
     *         is not empty; <code>false</code> otherwise
     **/
    public static boolean notEmpty(NodeList nodeList) {
        return nodeList != null && nodeList.getLength() > 0;
    }

    /** 
      * Implementation of org.w3c.dom.traversal.NodeIterator  
      * backed by a NodeList 
      **/
    public static class NodeListIterator implements NodeIterator {

        //========================= state ==================================

        /**  An in-memory nodelist */
        protected NodeList list = null;
        protected int index = -1;

        //========================= ctor ===================================

        public NodeListIterator(NodeList list) {
            this.list = list;
        }

        //========================= implementation =========================
        public Node previousNode() {
            return index < 0 ? null : list.item(--index);
        }

        public Node nextNode() {
            // index starts at -1, so the first nextNode call returns item 0. At the end it returns
            // null and leaves index unchanged.
            return index + 1 < list.getLength() ? list.item(++index) : null;
        }


        //========================= implementation =========================

        /** We don't implement these */
        public int getWhatToShow() {
            return 0;
        }

        public Node getRoot() {
            // The first node of the list serves as the root, and that is null for an empty list.
            return list.item(0);
        }

        public NodeFilter getFilter() {
            return null;
        }

        public boolean getExpandEntityReferences() {
            return false;
        }

        public void detach() {
            list = null;
            index = 0;
        }

    }

    /** 
      * Implementation of org.w3c.dom.traversal.NodeIterator  
      * over a single org.w3c.dom.Node 
      */
    public static class SingleNodeIterator implements NodeIterator {

        //========================= state ==================================
        protected boolean prev;
        protected Node node;

        //========================= ctor ===================================

        public SingleNodeIterator(Node node) {
            this.node = node;
        }

        //========================= implementation =========================

        public Node previousNode() {
            // A single flag records which side of the node the iterator is on. nextNode returns
            // the node once, and previousNode then returns it once.
            if (!prev) { return null; }
            prev = false;
            return node;
        }

        public Node nextNode() {
            // A second nextNode call returns null until previousNode has been called.
            if (prev) { return null; }
            prev = true;
            return node;
        }

        //========================= implementation =========================

        /** We don't implement these */
        public int getWhatToShow() {
            return 0;
        }

        public Node getRoot() {
            return node;
        }

        public NodeFilter getFilter() {
            return null;
        }

        public boolean getExpandEntityReferences() {
            return false;
        }

        public void detach() {
            prev = false;
            node = null;
        }

    }
}
