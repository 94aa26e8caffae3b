/*
 * Reads and writes an ordered set of named skin settings, each with a value and a description,
 * from either a Java-style .properties file or a simple XML file, and always writes XML. Every
 * property is kept in three linked indexes: a list in load order, a map by full name, and lists
 * grouped by the type prefix that SkinProperty derives from the name. All adds and removes go
 * through addProperty and removeProperty so the three stay in step. The properties reader is a
 * hand-written character state machine. The XML reader uses this object as its own SAX handler,
 * building one property per property element.
 */
package com.talrero.portal.mech.themes.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.XMLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SkinProperties implements ContentHandler
{

    /**
     * Parser states for loadPropertiesFile; KEY states collect the name, VALUE states the value,
     * ESCAPE states follow a backslash, CONTINUATION states skip leading whitespace after an
     * escaped line break.
     */
    protected static final int STATE_BEFORE_KEY = 1;

    protected static final int STATE_KEY = 2;

    protected static final int STATE_ESCAPE_KEY = 3;

    protected static final int STATE_CONTINUATION_KEY = 4;

    protected static final int STATE_AFTER_KEY = 5;

    protected static final int STATE_BEFORE_VALUE = 6;

    protected static final int STATE_VALUE = 7;

    protected static final int STATE_ESCAPE_VALUE = 8;

    protected static final int STATE_CONTINUATION_VALUE = 9;

    protected static final int STATE_COMMENT = 10;

    /**
     * Backing file; save may replace it with an .xml sibling, which changes what later load calls
     * read.
     */
    protected File m_file = null;
    /**
     * Properties in the order they were added; a name can occur more than once here when added
     * repeatedly.
     */
    protected List<SkinProperty> m_list = null;
    /**
     * Lookup by full name; on a repeated name the later property replaces the earlier one here
     * while both stay in the list.
     */
    protected Map<String, SkinProperty> m_map = null;
    /**
     * Properties grouped by getType(); lists are created on demand and reused, never replaced.
     */
    protected Map<String, List<SkinProperty>> m_types = null;

    /**
     * SAX scratch state: the property under construction and the text of the open name, value or
     * description element; both null outside those elements.
     */
    protected SkinProperty m_parseProperty = null;
    protected StringBuffer m_parseBuffer = null;

    public SkinProperties()
    {
        m_list = new ArrayList<SkinProperty>(256);
        m_map = new HashMap<String, SkinProperty>(256);
        m_types = new HashMap<String, List<SkinProperty>>(32);
    }

    /**
     * Only records the file; nothing is read until load is called.
     */
    public SkinProperties(File f)
    {
        this();
        setFile(f);
    }

    /**
     * Chooses the reader by extension: a name ending in .properties is parsed as text, anything
     * else as XML. SAX errors are turned into an IOException carrying only their message.
     */
    public void load() throws IOException
    {
        if (getFile().getName().endsWith(".properties"))
            loadPropertiesFile();
        else
        {
            try
            {
                loadXMLFile();
            } catch (SAXException e)
            {
                throw new IOException(e.getMessage());
            }
        }
    }

    protected void loadXMLFile() throws IOException, SAXException
    {
        // Clearing first means a load replaces, rather than merges with, what was held before.
        clear();

        // Saved so the finally block can put the thread's context class loader back however the
        // parse ends.
        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();
        try
        {
            // The parser is obtained through this class's own loader, not the caller's context
            // loader.
            XMLReader parser = XMLUtil.getXMLParser(getClass().getClassLoader());
            // Never resolve external entities or DTDs.
            parser.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
                {
                    return new InputSource(new StringReader(""));
                }
            });
            parser.setContentHandler(this);
            // Each SAX event calls back into this object; see startElement, characters and
            // endElement.
            parser.parse(getFile().getPath());
        } catch (Throwable t)
        {
            // Rethrows IOException and SAXException unchanged and wraps everything else, including
            // Errors, in a SAXException so the method's throws clause holds.
            if (t instanceof IOException)
                throw (IOException) t;
            else if (t instanceof SAXException)
                throw (SAXException) t;
            else if (t instanceof Exception)
                throw new SAXException((Exception) t);
            else
                throw new SAXException(new Exception(t));
        } finally
        {
            // Restore the context classloader.
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
    }

    protected void loadPropertiesFile() throws IOException
    {
        // Replaces current contents; name, value and description buffers are reused and reset
        // after each property.
        clear();
        int ch;
        StringBuffer name = new StringBuffer(256);
        StringBuffer value = new StringBuffer(256);
        StringBuffer description = new StringBuffer(256);
        int state = STATE_BEFORE_KEY;

        // Read one character at a time; the buffer keeps that from hitting the file for each call.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(getFile()),
                StringTools.SYSTEM_ENCODING), 8192);
        for (ch = in.read(); ch != -1; ch = in.read())
            switch (state)
            {
                // Leading blanks and blank lines are skipped; '#' or '!' starts a comment only
                // here, at the start of a key, so inside a key or value they are ordinary
                // characters.
                case STATE_BEFORE_KEY:
                    switch (ch)
                    {
                        case '#':
                        case '!':
                            state = STATE_COMMENT;
                            // Only the latest comment line before a key survives, because each new
                            // comment restarts the description; blank lines do not clear it.
                            // Example: "# Main colour\n\nfg=red" gives fg with description "Main
                            // colour".
                            description.setLength(0);
                            break;

                        case '\\':
                            state = STATE_ESCAPE_KEY;
                            break;

                        case ' ':
                        case '\t':
                        case '\r':
                        case '\n':
                            break;

                        default:
                            state = STATE_KEY;
                            name.append((char) ch);
                    }
                    break;

                // A key ends at '=' or ':', at a space or tab, or at a line end; a line end here
                // stores the key with an empty value.
                case STATE_KEY:
                    switch (ch)
                    {
                        case '=':
                        case ':':
                            state = STATE_BEFORE_VALUE;
                            break;

                        case ' ':
                        case '\t':
                            state = STATE_AFTER_KEY;
                            break;

                        case '\\':
                            state = STATE_ESCAPE_KEY;
                            break;

                        case '\n':
                        case '\r':
                            state = STATE_BEFORE_KEY;
                            // Description is reset after each stored property so a comment
                            // attaches to one property only.
                            addProperty(name.toString(), "", description.toString().trim());
                            name.setLength(0);
                            description.setLength(0);
                            break;

                        default:
                            name.append((char) ch);
                    }
                    break;

                // Escapes inside a key: listed punctuation and a space are taken literally, t, n
                // and r become control characters, u reads four hex digits, and a line break
                // continues the key on the next line. Example: "a\ b=x" gives key "a b".
                case STATE_ESCAPE_KEY:
                    switch (ch)
                    {
                        case '\\':
                        case '=':
                        case ':':
                        case '#':
                        case '!':
                        case ' ':
                            state = STATE_KEY;
                            name.append((char) ch);
                            break;

                        case '\r':
                        case '\n':
                            // A following '\n' of a "\r\n" pair is then swallowed by the
                            // continuation state.
                            state = STATE_CONTINUATION_KEY;
                            break;

                        case 't':
                            state = STATE_KEY;
                            name.append('\t');
                            break;

                        case 'n':
                            state = STATE_KEY;
                            name.append('\n');
                            break;

                        case 'r':
                            state = STATE_KEY;
                            name.append('\r');
                            break;

                        case 'u':
                            StringBuffer hex = new StringBuffer(4);
                            for (int i = 0; i < 4; i++)
                            {
                                hex.append((char) in.read());
                            }
                            ch = Integer.parseInt(hex.toString(), 16);
                            state = STATE_KEY;
                            name.append((char) ch);
                            break;

                        default:
                            state = STATE_KEY;
                            name.append((char) ch);
                            break;
                    }
                    break;

                // Skips indentation and further line breaks, so "ab\\\n   cd" gives key "abcd".
                case STATE_CONTINUATION_KEY:
                    switch (ch)
                    {
                        case ' ':
                        case '\t':
                        case '\r':
                        case '\n':
                            break;

                        case '\\':
                            state = STATE_ESCAPE_KEY;
                            break;

                        default:
                            state = STATE_KEY;
                            name.append((char) ch);
                    }
                    break;

                // After whitespace following a key, an '=' or ':' may still come; any other
                // character starts the value directly, so "key value" gives key "key" and value
                // "value".
                case STATE_AFTER_KEY:
                    switch (ch)
                    {
                        // A backslash here begins the value with an escape rather than the key.
                        case '\\':
                            state = STATE_ESCAPE_VALUE;
                            break;

                        case '=':
                        case ':':
                            state = STATE_BEFORE_VALUE;
                            break;

                        case ' ':
                        case '\t':
                            break;

                        case '\r':
                        case '\n':
                            state = STATE_BEFORE_KEY;
                            addProperty(name.toString(), "", description.toString().trim());
                            name.setLength(0);
                            description.setLength(0);
                            break;

                        default:
                            state = STATE_VALUE;
                            value.append((char) ch);
                    }
                    break;

                // Leading blanks of the value are dropped before the first real character.
                case STATE_BEFORE_VALUE:
                    switch (ch)
                    {
                        case '\\':
                            state = STATE_ESCAPE_VALUE;
                            break;

                        case ' ':
                        case '\t':
                            break;

                        case '\r':
                        case '\n':
                            state = STATE_BEFORE_KEY;
                            addProperty(name.toString(), "", description.toString().trim());
                            name.setLength(0);
                            description.setLength(0);
                            break;

                        default:
                            state = STATE_VALUE;
                            value.append((char) ch);
                    }
                    break;

                // Value runs to the end of the line; it is trimmed when stored, so trailing blanks
                // are lost.
                case STATE_VALUE:
                    switch (ch)
                    {
                        case '\\':
                            state = STATE_ESCAPE_VALUE;
                            break;

                        case '\r':
                        case '\n':
                            state = STATE_BEFORE_KEY;
                            addProperty(name.toString(), value.toString().trim(), description.toString().trim());
                            name.setLength(0);
                            value.setLength(0);
                            description.setLength(0);
                            break;

                        default:
                            value.append((char) ch);
                    }
                    break;

                // Same escapes as for keys except that punctuation falls to the default branch and
                // is appended literally.
                case STATE_ESCAPE_VALUE:
                    switch (ch)
                    {
                        case '\r':
                        case '\n':
                            state = STATE_CONTINUATION_VALUE;
                            break;

                        case 't':
                            state = STATE_VALUE;
                            value.append('\t');
                            break;

                        case 'n':
                            state = STATE_VALUE;
                            value.append('\n');
                            break;

                        case 'r':
                            state = STATE_VALUE;
                            value.append('\r');
                            break;

                        case 'u':
                            StringBuffer hex = new StringBuffer(4);
                            for (int i = 0; i < 4; i++)
                            {
                                hex.append((char) in.read());
                            }
                            ch = Integer.parseInt(hex.toString(), 16);
                            state = STATE_VALUE;
                            value.append((char) ch);
                            break;

                        default:
                            state = STATE_VALUE;
                            value.append((char) ch);
                    }
                    break;

                // Like the key continuation: indentation after an escaped line break is skipped
                // before the value resumes.
                case STATE_CONTINUATION_VALUE:
                    switch (ch)
                    {
                        case '\\':
                            state = STATE_ESCAPE_VALUE;
                            break;

                        case ' ':
                        case '\t':
                        case '\r':
                        case '\n':
                            break;

                        default:
                            state = STATE_VALUE;
                            value.append((char) ch);
                    }
                    break;

                // Text up to the line end is gathered as the description; it is not reset on
                // leaving the comment so it carries to the next key.
                case STATE_COMMENT:
                    switch (ch)
                    {
                        case '\r':
                        case '\n':
                            state = STATE_BEFORE_KEY;
                            break;
                        default:
                            description.append((char) ch);
                            break;
                    }
                    break;
            }

        // Handle last key or value.
        switch (state)
        {
            // Flushes a property still open at end of file when the last line has no line break;
            // BEFORE_KEY and COMMENT leave nothing pending.
            case STATE_KEY:
            case STATE_ESCAPE_KEY:
            case STATE_CONTINUATION_KEY:
            case STATE_AFTER_KEY:
            case STATE_BEFORE_VALUE:
                addProperty(name.toString(), "", description.toString().trim());
                name.setLength(0);
                description.setLength(0);
                break;

            case STATE_VALUE:
            case STATE_ESCAPE_VALUE:
            case STATE_CONTINUATION_VALUE:
                addProperty(name.toString(), value.toString().trim(), description.toString().trim());
                name.setLength(0);
                value.setLength(0);
                description.setLength(0);
                break;
        }

        in.close();
    }

    /**
     * Always writes XML. A .properties file is redirected to a sibling with ".xml" appended, e.g.
     * "skin.properties" becomes "skin.properties.xml", and m_file keeps that new name.
     */
    public void save() throws IOException
    {
        if (m_file.getName().endsWith(".properties"))
            m_file = new File(m_file.getParentFile(), m_file.getName() + ".xml");

        String name;
        String value;
        String description;
        // The declared encoding in the header is the same one used by the writer, so the file
        // reads back with matching characters.
        Writer out = new OutputStreamWriter(new FileOutputStream(getFile()), StringTools.SYSTEM_ENCODING);
        out.write("<?xml version='1.0' encoding='");
        out.write(StringTools.SYSTEM_ENCODING);
        out.write("'?>\n");
        out.write("<properties>\n");

        for (int i = 0; i < m_list.size(); i++)
        {
            SkinProperty prop = m_list.get(i);
            name = prop.getName();
            value = prop.getValue();
            description = prop.getDescription();
            // Properties with a null or empty name are not written; empty values and descriptions
            // omit their element, and on reload those fields stay "".
            if (name != null && name.length() > 0)
            {
                out.write("<property>\n");
                out.write("\t<name>");
                encodeXMLElement(out, name);
                out.write("</name>\n");
                if (value != null && value.length() > 0)
                {
                    out.write("\t<value>");
                    encodeXMLElement(out, value);
                    out.write("</value>\n");
                }

                if (description != null && description.length() > 0)
                {
                    out.write("\t<description>");
                    encodeXMLElement(out, description);
                    out.write("</description>\n");
                }
                out.write("</property>\n");
            }
        }

        out.write("</properties>\n");
        out.flush();
        out.close();
    }

    /**
     * Type lists are emptied in place so lists handed out by listProperties(type) remain the live
     * ones and refill on the next load.
     */
    public void clear()
    {
        m_list.clear();
        m_map.clear();
        Iterator<List<SkinProperty>> i = m_types.values().iterator();
        while (i.hasNext()) {
        	List<SkinProperty> type = i.next();
            type.clear();
        }
    }

    public int size()
    {
        return m_list.size();
    }

    /**
     * Returns the internal list itself, so callers see later changes and their changes bypass the
     * map and type indexes.
     */
    public List<SkinProperty> listProperties()
    {
        return m_list;
    }

    /**
     * An unknown type gets an empty list registered under it, so addProperty later fills that same
     * list.
     */
    public List<SkinProperty> listProperties(String type)
    {
        List<SkinProperty> l = m_types.get(type);
        if (l == null)
        {
            l = new ArrayList<SkinProperty>(64);
            m_types.put(type, l);
        }
        return l;
    }

    /**
     * Each entry goes through setProperty, so existing names are updated in place and new ones
     * appended in list order.
     */
    public void setProperties(List<SkinProperty> props)
    {
        for (int i = 0; i < props.size(); i++)
        {
        	SkinProperty prop = props.get(i);
            setProperty(prop);
        }
    }

    /**
     * Built fresh from the list; when a name appears twice the later entry's value wins.
     */
    public Map<String, String> getPropertyMap()
    {
        Map<String, String> map = new HashMap<String, String>(m_list.size() * 2);
        for (int i = 0; i < m_list.size(); i++)
        {
        	SkinProperty prop = m_list.get(i);
            map.put(prop.getName(), prop.getValue());
        }
        return map;
    }

    /**
     * Values only; descriptions of existing properties are untouched and new ones get an empty
     * description.
     */
    public void setProperties(Map<String, String> props)
    {
        for (Iterator<Map.Entry<String, String>> i = props.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry<String, String> entry = i.next();
            setProperty(entry.getKey(), entry.getValue());
        }
    }

    public SkinProperty getProperty(String name)
    {
        return m_map.get(name);
    }

    public String getPropertyValue(String name)
    {
        SkinProperty prop = getProperty(name);
        if (prop != null)
            return prop.getValue();
        return null;
    }

    /**
     * An existing property keeps its object, list position and type and only takes the new value
     * and description; otherwise the given object itself is stored.
     */
    public void setProperty(SkinProperty prop)
    {
    	SkinProperty existing = m_map.get(prop.getName());
        if (existing == null)
        {
            addProperty(prop);
        } else
        {
            existing.setValue(prop.getValue());
            existing.setDescription(prop.getDescription());
        }
    }

    /**
     * Creates a property with an empty description when the name is new.
     */
    public void setProperty(String name, String value)
    {
    	SkinProperty prop = m_map.get(name);
        if (prop == null)
        {
            addProperty(name, value, "");
        } else
        {
            prop.setValue(value);
        }
    }

    /**
     * Merges a parent's properties: a name this set lacks is added as the parent's object, flagged
     * inherited; a name it has keeps its own value and records the parent's value as its inherited
     * value.
     */
    public void addInheritedProperties(List<SkinProperty> props)
    {
        for (int i = 0; i < props.size(); i++)
        {
        	SkinProperty prop = props.get(i);

            SkinProperty child = getProperty(prop.getName());
            if (child == null)
            {
                prop.setInherited(true);
                addProperty(prop);
            } else
            {
                child.setInheritedValue(prop.getValue());
                // Inherit the description only when the child has none.
                if (child.getDescription() == null || child.getDescription().length() < 1)
                    child.setDescription(prop.getDescription());
            }
        }
    }

    public void addProperty(String name, String value, String description)
    {
        addProperty(new SkinProperty(name, value, description));
    }

    /**
     * Indexes the property in all three structures; the type is read once now, so the name should
     * be final before this call.
     */
    public void addProperty(SkinProperty prop)
    {
        m_list.add(prop);
        
        m_map.put(prop.getName(), prop);

        List<SkinProperty> type = m_types.get(prop.getType());
        if (type == null)
        {
            type = new ArrayList<SkinProperty>(64);
            m_types.put(prop.getType(), type);
        }
        type.add(prop);
    }

    public SkinProperty removeProperty(String name)
    {
    	// Removal is driven by the map; List.remove then drops the first element equal to it in
    	// the list and in its type list.
    	SkinProperty prop = m_map.remove(name);
        if (prop != null)
        {
            m_list.remove(prop);

            List<SkinProperty> type = m_types.get(prop.getType());
            if (type != null)
                type.remove(prop);
        }

        return prop;
    }

    /**
     * Escapes only '&' and '<', which is enough for element text. Example: "a<b&c" writes "a",
     * "&lt;", "b", "&amp;", then the tail "c", giving "a&lt;b&amp;c".
     */
    protected void encodeXMLElement(Writer out, String s) throws IOException
    {
        int last = 0;
        for (int i = last; i < s.length(); i++)
        {
            int ch = s.charAt(i);
            if (ch == '&')
            {
                if (last < i)
                    out.write(s, last, (i - last));
                out.write("&amp;");
                // Text between escapes is written in runs; last marks the start of the next
                // unwritten run.
                last = i + 1;
            } else if (ch == '<')
            {
                if (last < i)
                    out.write(s, last, (i - last));
                out.write("&lt;");
                last = i + 1;
            }
        }

        if (last < s.length())
            out.write(s, last, (s.length() - last));
    }

    public File getFile()
    {
        return m_file;
    }

    public void setFile(File file)
    {
        m_file = file;
    }

    // ******************************************************************************************************************
    // ContentHandler
    // ******************************************************************************************************************
    @Override
    public void setDocumentLocator(Locator locator)
    {
    }

    /**
     * Resets scratch state so a parse that stopped part way leaves no half-built property behind.
     */
    @Override
    public void startDocument() throws SAXException
    {
        m_parseProperty = null;
        m_parseBuffer = null;
    }

    @Override
    public void endDocument() throws SAXException
    {
        m_parseProperty = null;
        m_parseBuffer = null;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    /**
     * Elements are matched by qName, so any namespace prefix stops a match. Each name, value or
     * description element gets a fresh buffer; other elements open none and their text is ignored.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        if ("property".equals(qName))
            m_parseProperty = new SkinProperty("", "", "");
        else if ("name".equals(qName) || "value".equals(qName) || "description".equals(qName))
            m_parseBuffer = new StringBuffer(256);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if ("property".equals(qName))
        {
            // The name was set before this point, so its type is known when the property is
            // indexed.
            addProperty(m_parseProperty);
            m_parseProperty = null;
        } else if ("name".equals(qName))
        {
            // Empty elements leave the field at the "" given when the property was created; text
            // outside a property element is discarded.
            if (m_parseProperty != null && m_parseBuffer.length() > 0)
            {
                m_parseProperty.setName(m_parseBuffer.toString());
            }
            m_parseBuffer = null;
        } else if ("value".equals(qName))
        {
            if (m_parseProperty != null && m_parseBuffer.length() > 0)
                m_parseProperty.setValue(m_parseBuffer.toString());
            m_parseBuffer = null;
        } else if ("description".equals(qName))
        {
            if (m_parseProperty != null && m_parseBuffer.length() > 0)
                m_parseProperty.setDescription(m_parseBuffer.toString());
            m_parseBuffer = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // SAX may split one element's text across several calls, so chunks are appended rather
        // than assigned.
        if (m_parseBuffer != null)
            m_parseBuffer.append(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException
    {
    }

    @Override
    public void skippedEntity(String name) throws SAXException
    {
    }
}
