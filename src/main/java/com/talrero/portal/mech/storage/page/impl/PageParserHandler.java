/*
 * Turns page XML into PageData, row, column and portlet objects as a SAX content handler.
 * startElement creates each container element, attaches it to the container on top of m_stack and
 * pushes it, and endElement pops it again; an element with no open container becomes the handler's
 * top-level row, column or portlet instead. Named "layout", "property" and "wiring" elements are
 * not pushed: startElement records their name and attributes in shared fields, characters gathers
 * their text, and endElement applies the result to the top of the stack and clears the fields. The
 * static parse method reuses one SAX reader per thread.
 */
package com.talrero.portal.mech.storage.page.impl;

import com.talrero.caf.common.XMLUtil;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IPortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.ThreadUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * One instance handles one document at a time, because all parse state lives in instance fields
 * that startDocument resets.
 */
public class PageParserHandler implements ContentHandler {

    private static Logger logger = LoggerFactory.getLogger(PageParserHandler.class);

    /**
     * Retrieve a reference to the thread-local SAX parser
     */
    public static XMLReader getXMLParser() throws SAXException {

        XMLReader reader = (XMLReader)ThreadUtil.getThreadLocalStorage(TLS_PARSER);
        if (reader != null) {
            return reader;
        }

        // Created with ObjectUtil's class loader and stored before it is returned, so later calls
        // on this thread get the cached reader.
        reader = XMLUtil.getXMLParser(ObjectUtil.getClassLoader());
        ThreadUtil.putThreadLocalStorage(TLS_PARSER, reader);
        return reader;

    }

    /**
     * Use the parser handler to parse out a page from the provided document
     */
    public static PageData parse(String xml) throws SAXException, IOException {

        // parse the xml
        XMLReader parser = getXMLParser();
        // A fresh handler per call keeps page state from carrying over, and it must be set on the
        // reader each time because the cached reader still holds the previous handler.
        PageParserHandler handler = new PageParserHandler();
        parser.setContentHandler(handler);
        parser.parse(new InputSource(new StringReader(xml)));
        // Null when the document has no page element; a row, column or portlet built at the root
        // is not returned here.
        return handler.getPage();

    }

    /**
     * Initialize the parser handler with the provided page (used when formulating a
     * page from multiple inputs)
     */
    public void init(PageData page) {

        // Marks the page as supplied by the caller, so startDocument keeps it and a page element
        // fills it instead of creating a new one; call this before the parse starts.
        m_initWithPage = true;
        m_page = page;

    }

    /**
     * @return A reference to the PageData object either provided in init(), or used to
     *  store the result of a parse
     */
    public PageData getPage() {

        return m_page;

    }

    /**
     * @return A reference to the top-level row parsed from the xml.
     */
    public RowData getRow() {

        return m_row;

    }

    /**
     * @return A reference to the top-level column parsed from the xml
     */
    public ColumnData getColumn() {

        return m_column;

    }

    /**
     * @return A reference to the top-level portlet parsed from the xml
     */
    public PortletData getPortlet() {

        return m_portlet;

    }

    /**
     * Called when an <code>XMLReader</code> begins parsing a document.
     */
    public void startDocument() throws SAXException {

        // Only a page supplied through init survives into a new document; all other state, the
        // stack included, starts fresh, so one handler can parse several documents.
        if (!m_initWithPage) {
            m_page = null;
        }
        m_row = null;
        m_column = null;
        m_portlet = null;
        m_propertyName = null;
        m_propertyValue = null;
        m_wiredPortlet = null;
        m_wiredProperty = null;
        // The open containers in nesting order; the last element is the innermost one and the
        // parent of the next child.
        m_stack = new ArrayList<Object>(8);

    }

    /**
     * Called when an <code>XMLReader</code> ends parsing a document.
     */
    public void endDocument() throws SAXException {
    }

    /**
     * Called at the start of an xml element encountered while using the
     * <code>XMLReader</code>.
     */
    public void startElement(String uri, String name, String qName,
            Attributes atts) throws SAXException {

        // Unknown element names match no branch and are not pushed, and endElement matches the
        // same names, so the stack stays balanced.
        if ("page".equals(qName)) {

            // Reuses the page given to init, or one made by an earlier page element in the same
            // document.
            if (m_page == null) {
                m_page = new PageData();
            }
            m_stack.add(m_page);

        } else if ("hobos".equals(qName)) {

            ColumnData column = new ColumnData();
            if (m_stack.isEmpty()) {
                m_column = column;
            } else {
                Object o = m_stack.get(m_stack.size() - 1);
                // A hobos or floaters column only attaches to a page parent, but it is pushed
                // under any parent, so its children still attach to it.
                if (o instanceof PageData) {
                    ((PageData) o).setHobosColumn(column);
                }
            }
            m_stack.add(column);

        } else if ("floaters".equals(qName)) {

            ColumnData column = new ColumnData();
            if (m_stack.isEmpty()) {
                m_column = column;
            } else {
                Object o = m_stack.get(m_stack.size() - 1);
                if (o instanceof PageData) {
                    ((PageData) o).setFloatersColumn(column);
                }
            }
            m_stack.add(column);

        } else if ("row".equals(qName)) {

            RowData row = new RowData();
            // A root row becomes the result of getRow; otherwise it attaches to a page or a
            // column, and under a row or portlet it is pushed without being attached.
            if (m_stack.isEmpty()) {
                m_row = row;
            } else {
                Object o = m_stack.get(m_stack.size() - 1);
                if (o instanceof PageData) {
                    ((PageData) o).addRow(row);
                } else if (o instanceof ColumnData) {
                    ((ColumnData) o).addItem(row);
                }
            }
            // Element attributes double as layout properties, so <row css_class="x"> gives the
            // layout property cssClass=x.
            Map<String, String> props = parseProperties(atts);
            if (props != null) {
                row.addLayoutProperties(props);
            }
            m_stack.add(row);

        } else if ("column".equals(qName)) {

            ColumnData column = new ColumnData();
            if (m_stack.isEmpty()) {
                m_column = column;
            } else {
                Object o = m_stack.get(m_stack.size() - 1);
                if (o instanceof RowData) {
                    ((RowData) o).addColumn(column);
                }
            }
            Map<String, String> props = parseProperties(atts);
            if (props != null) {
                column.addLayoutProperties(props);
            }
            m_stack.add(column);

        } else if ("portlet".equals(qName)) {

            PortletData portlet = new PortletData();
            String u = atts.getValue("uri");
            // A portlet needs a non-empty uri; without one, parsing stops with the keyed
            // PortalSAXException.
            if ((u == null) || (u.length() < 1)) {
                throw new PortalSAXException(Mech.class, "POP.003.0063");
            }
            try {
                IURI id = null;
                // When no portal system is available the URI is built directly from the string.
                if (PortalSystem.getPortalSystem() != null) {
                    id = PortalSystem.getPortalSystem().acquireURI(u);
                }
                if (id == null) {
                    id = new URI(u);
                }
                portlet.setUri(id);
            } catch (PortalException e) {
                logger.info(e.getMessage(), e);
            }
            if (m_stack.isEmpty()) {
                m_portlet = portlet;
            } else {
                Object o = m_stack.get(m_stack.size() - 1);
                if (o instanceof ColumnData) {
                    ((ColumnData) o).addItem(portlet);
                }
            }
            // parseProperties skips the uri attribute, so the uri is not also stored as a layout
            // property.
            Map<String, String> props = parseProperties(atts);
            if (props != null) {
                portlet.addLayoutProperties(props);
            }
            m_stack.add(portlet);

        } else if ("layout".equals(qName) || "property".equals(qName) || "wiring".equals(qName)) {

            // The three kinds share one set of fields, so a second named element starting before
            // the first ends overwrites its name and text.
            m_propertyName = atts.getValue("name");
            if ((m_propertyName == null) || (m_propertyName.length() < 1)) {
                throw new PortalSAXException(Mech.class, "POP.003.0064");
            }
            // The value attribute comes before any body text, which characters appends, so <layout
            // name="w" value="10">px</layout> gives "10px".
            m_propertyValue = new StringBuilder(256);
            String value = atts.getValue("value");
            if (value != null) {
                m_propertyValue.append(value);
            }
            // Only wiring uses these two, but they are read for all three kinds and are null when
            // absent.
            m_wiredPortlet = atts.getValue("portlet");
            m_wiredProperty = atts.getValue("property");

        }
    }

    /**
     * Called at the end of an xml element encountered while using the
     * <code>XMLReader</code>.
     */
    public void endElement(String uri, String name, String qName) throws SAXException {

        // Each container end pops the entry its start pushed.
        if ("page".equals(qName)) {

            m_stack.remove(m_stack.size() - 1);

        } else if ("hobos".equals(qName)) {

            m_stack.remove(m_stack.size() - 1);

        } else if ("floaters".equals(qName)) {

            m_stack.remove(m_stack.size() - 1);

        } else if ("row".equals(qName)) {

            m_stack.remove(m_stack.size() - 1);

        } else if ("column".equals(qName)) {

            m_stack.remove(m_stack.size() - 1);

        } else if ("portlet".equals(qName)) {

            m_stack.remove(m_stack.size() - 1);

        } else if ("layout".equals(qName)) {

            // The owner is the innermost open container; layout applies to pages, rows, columns
            // and portlets.
            Object o = m_stack.get(m_stack.size() - 1);
            if (o instanceof PageData) {
                ((PageData) o).addLayoutProperty(m_propertyName, m_propertyValue.toString());
            } else if (o instanceof RowData) {
                ((RowData) o).addLayoutProperty(m_propertyName, m_propertyValue.toString());
            } else if (o instanceof ColumnData) {
                ((ColumnData) o).addLayoutProperty(m_propertyName, m_propertyValue.toString());
            } else if (o instanceof PortletData) {
                ((PortletData) o).addLayoutProperty(m_propertyName, m_propertyValue.toString());
            }
            m_propertyName = null;
            m_propertyValue = null;

        } else if ("property".equals(qName)) {

            // Properties only attach to a portlet; inside any other container they are read and
            // discarded.
            Object o = m_stack.get(m_stack.size() - 1);
            if (o instanceof PortletData) {
                ((PortletData) o).addProperty(m_propertyName, m_propertyValue.toString());
            }
            m_propertyName = null;
            m_propertyValue = null;

        } else if ("wiring".equals(qName)) {

            Object o = m_stack.get(m_stack.size() - 1);
            if (o instanceof PortletData) {

                // skip wires to portlets that are no longer valid
                try {
                    IURI wiringUri = null;
                    if (PortalSystem.getPortalSystem() != null) {
                        wiringUri = PortalSystem.getPortalSystem().acquireURI(m_wiredPortlet);
                    }
                    if (wiringUri == null) {
                        wiringUri = new URI(m_wiredPortlet);
                    }
                    // Only thing identifiers are checked, and other URI kinds are wired as they
                    // are. A thing is kept only if it is valid and its state is 1, so a valid
                    // thing in state 2 is logged and its wire dropped.
                    if (wiringUri instanceof IThingID) {
                        IThingID wiringThingId = (IThingID) wiringUri;
                        if (!wiringThingId.isValid()
                                || wiringThingId.getThing().getState() != 1) {
                            logger.info(wiringThingId + " bad thing");
                            wiringUri = null;
                        }
                    }
                    if (wiringUri != null) {
                        WiredProperty wiring = new WiredProperty(wiringUri, m_wiredProperty);
                        ((PortletData) o).addWiredProperty(m_propertyName, wiring);
                    }
                } catch (PortalException e) {
                    // A resolution error drops only this wire, and parsing of the rest of the
                    // document goes on.
                    logger.info(e.getMessage(), e);
                }

            }
            // Cleared even when no wire was added, so wiring attributes never carry over into the
            // next named element.
            m_propertyName = null;
            m_propertyValue = null;
            m_wiredPortlet = null;
            m_wiredProperty = null;

        }

    }

    /**
     * Called with text content between the start and the end of an xml element while using the
     * <code>XMLReader</code>.
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Text counts only inside layout, property and wiring elements, where the builder is
        // non-null; SAX may split one text node over several calls, which is why it appends.
        if (m_propertyValue != null) {
            m_propertyValue.append(ch, start, length);
        }

    }

    /**
     * Called with whitespace characters between elements while using the <code>XMLReader</code>.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    /**
     * Called with any sort of internal processing information while using the
     * <code>XMLReader</code>.
     */
    public void processingInstruction(String target, String data) {
    }

    /**
     * Called with an entity that was skipped during processing while using the <code>XMLReader</code>
     */
    public void skippedEntity(String name) {
    }

    /**
     * Called to provide a handler with a document locator.
     */
    public void setDocumentLocator(Locator locator) {
    }

    /**
     * Called when a namespace mapping is started.
     */
    public void startPrefixMapping(String prefix, String uri) {
    }

    /**
     * Called when a namespace mapping is ended.
     */
    public void endPrefixMapping(String prefix) {
    }

    /**
     * Returns null rather than an empty map when there are no attributes or only uri, which is why
     * callers check for null.
     */
    protected Map<String, String> parseProperties(Attributes atts) {

        Map<String, String> map = null;
        String name, newName, value;
        int l = atts.getLength();
        for (int i = 0; i < l; i++) {
            name = atts.getLocalName(i);
            if ("uri".equals(name)) {
                continue;
            }
            // Legacy names are renamed, so bg_image becomes bgImage; names missing from the table
            // pass through unchanged.
            newName = s_legacyPropertyNames.get(name);
            if (newName != null) {
                name = newName;
            }
            value = atts.getValue(i);
            if (map == null) {
                // Keeps the order in which the reader reports attributes; if css_class and
                // cssClass both appear, the later one overwrites the earlier.
                map = new LinkedHashMap<String, String>();
            }
            map.put(name, value);
        }
        return map;

    }

    /**
     * Carries a resource bundle class, a message key and optional arguments instead of final text,
     * and looks up the text through the global provider only when it is asked for.
     */
    public static class PortalSAXException extends SAXException implements IPortalException {

        private static final long serialVersionUID = -7311901806829676554L;

        protected Class<? extends ResourceBundle> m_resourceClassBundle;
        protected String m_messageKey;
        protected Object[] m_messageArgs;
        protected transient IMessageInfo m_messageInfo;

        public PortalSAXException(Class<? extends ResourceBundle> resourceClassBundle,
                String messageKey) {
            super(messageKey);
            m_resourceClassBundle = resourceClassBundle;
            m_messageKey = messageKey;
        }

        public PortalSAXException(Class<? extends ResourceBundle> resourceClassBundle,
                String messageKey, Object[] messageArgs) {
            super(messageKey);
            m_resourceClassBundle = resourceClassBundle;
            m_messageKey = messageKey;
            m_messageArgs = messageArgs;
        }

        @Override
        public String getMessage() {
            // The message info is cached for both getMessage and getLocalizedMessage, and because
            // the field is transient it is looked up again after deserialization.
            if (m_messageInfo == null) {
                m_messageInfo = getGlobalProvider().getMessageInfo(
                        m_resourceClassBundle, m_messageKey, m_messageArgs);
            }
            return m_messageInfo.getSystemMessage(true);
        }

        public String getLocalizedMessage() {
            if (m_messageInfo == null) {
                m_messageInfo = getGlobalProvider().getMessageInfo(
                        m_resourceClassBundle, m_messageKey, m_messageArgs);
            }
            return m_messageInfo.getLocalizedMessage(true);
        }

        protected IGlobalProvider getGlobalProvider() {

                return PortalSystem
                    .getComponentProvider(IGlobalProvider.class);

        }

    }

    /**
     * Maps old attribute names to the names used for layout properties; only parseProperties reads
     * it.
     */
    protected static Map<String, String> s_legacyPropertyNames = new HashMap<String, String>(16);
    static {
        s_legacyPropertyNames.put("css_class", "cssClass");
        s_legacyPropertyNames.put("css_style", "cssStyle");
        s_legacyPropertyNames.put("bg_image", "bgImage");
    }

    /**
     * Key of this class's cached reader in thread-local storage.
     */
    protected static final String TLS_PARSER = PageParserHandler.class.getName() + "#XMLParser";

    /**
     * Top-level results; m_row, m_column and m_portlet are set only when that element has no open
     * container around it.
     */
    protected PageData m_page;
    protected RowData m_row;
    protected ColumnData m_column;
    protected PortletData m_portlet;
    /**
     * State of the current layout, property or wiring element, non-null only between its start and
     * end tags.
     */
    protected String m_propertyName;
    protected StringBuilder m_propertyValue;
    protected String m_wiredPortlet;
    protected String m_wiredProperty;

    /**
     * Set by init and never cleared, so later documents keep filling the same page.
     */
    protected boolean m_initWithPage;
    protected List<Object> m_stack;

}
