/*
 * Builds a map from tag library URI to TLD location. As a SAX handler it collects the taglib-uri
 * and taglib-location pairs from web.xml, and a fresh parse also adds "jsp" mapped to JSP_TAG_URL.
 * The result is stored in tlds.cache.properties in the WEB-INF directory and reused while web.xml
 * is older than that file. Each getTagLibs call returns a new map in which locations under
 * /WEB-INF/ are rewritten as file: paths under webInfRoot. setXMLParser must be called before
 * getTagLibs whenever the cache cannot be used, because the parser field is null until then.
 */
package com.talrero.rtl.script.processor;

import com.talrero.portal.PortalException;
import com.talrero.rtl.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TagLibHelper extends DefaultHandler
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
	public static final String TLD_CACHE_FILE = "tlds.cache.properties";
    public static final String JSP_TAG_URL    = "/WEB-INF/tlds/jsp.tld";
    public static final String WEB_XML_FILE   = "web.xml";

    protected Map<String,String> m_libs = null;
    protected String     m_webInfRoot = null;
    protected String     m_element    = null;
    protected String     m_uri        = null;
    protected String     m_url        = null;
    protected XMLReader  m_parser     = null;
    
    public TagLibHelper(String webInfRoot)
    {
        // The trailing slash is removed so that the file: paths built in getTagLibs are joined
        // onto the root with a single separator.
        m_webInfRoot = PathUtil.removeTrailingSlash(webInfRoot);
    }
    
    public Map<String,String> getTagLibs() throws PortalException
    {

    	File cache = new File(m_webInfRoot,TLD_CACHE_FILE);
    	if(cache.exists())
    	{
    		File webXml = new File(m_webInfRoot,WEB_XML_FILE);
    		// The comparison is strict, so equal timestamps force a new parse; a missing web.xml
    		// reports 0 and therefore leaves the cache in use.
    		if(webXml.lastModified() < cache.lastModified())
    		{
    			Properties p = new Properties();
    			try (FileInputStream cacheIn = new FileInputStream(cache))
    			{
    				p.load(cacheIn);
    				m_libs = new HashMap<String,String>();
    				for(String key : p.stringPropertyNames())
    					m_libs.put(key, p.getProperty(key));
    			}
    			catch (IOException e)
    			{
    				// If loading fails, m_libs is still null, so the code below falls back to
    				// parsing web.xml.
    				logger.warn(e.getMessage(), e);
    			}
    		}
    	}
    	
    	// This branch runs when there is no cache, when the cache is not newer than web.xml, or
    	// when reading the cache failed.
    	if (m_libs==null)
        {
            // Initialize jsp
            m_libs = new HashMap<String,String>(32);
            m_libs.put("jsp",JSP_TAG_URL);
            
            // Initialize web.xml
            InputStream in = null;
            try
            {
                XMLReader xr = getXMLParser();
                in = new FileInputStream(new File(m_webInfRoot,WEB_XML_FILE));
                
                // Registers this object as the content handler, so the startElement, characters
                // and endElement callbacks below fill m_libs during the parse.
                xr.setContentHandler(this);
                xr.parse(new InputSource(in));
            }
            catch (Exception e)
            {
                // A missing or unparsable web.xml aborts the call as a PortalException.
                throw new PortalException(e);
            }
            finally
            {
                if (in!=null)
                    try
                    {
                        in.close();
                    }
                    catch (IOException e) { }
            }
            
            // A failure to write the cache is only logged, and the map just built is still
            // returned.
            Properties p = new Properties();
            p.putAll(m_libs);
            try (FileOutputStream cacheOut = new FileOutputStream(cache))
			{
				p.store(cacheOut, null);
			}
			catch (IOException e)
			{
				logger.warn(e.getMessage(), e);
			}
        }
        
        // Only locations that start with "/WEB-INF/" are rewritten: their first segment is dropped
        // and the rest is appended to webInfRoot with a "file:" prefix. Absolute URLs and null
        // values pass through unchanged.
        Map<String,String> expanded = new HashMap<String,String>(m_libs.size()*2);
        Iterator<Entry<String,String>> i = m_libs.entrySet().iterator();
        while(i.hasNext())
        {
            Entry<String,String> entry = i.next();
            String path = entry.getValue();
            
            if (path!=null && path.startsWith("/WEB-INF/"))
                path = "file:" + m_webInfRoot + 
                	   PathUtil.ensureStartingSlash(PathUtil.stripFirstSegment(path));
            
            expanded.put(entry.getKey(),path);
        }
        
        return expanded;
    }
    
    public XMLReader getXMLParser() throws SAXException
    {
        return m_parser;
    }
    
    public void setXMLParser(XMLReader parser)
    {
        m_parser = parser;
    }
    
    public void startElement(String uri,String name,String qName,Attributes atts) throws SAXException
    {
        // Remembers the element currently open, so characters collects text only while inside
        // taglib-uri or taglib-location.
        m_element = qName;
    }
    
    public void endElement(String uri,String name,String qName) throws SAXException
    {
        // Cleared on every end tag, so whitespace between elements is not added to the URI or
        // location.
        m_element = null;
        if ("taglib".equals(qName))
        {
            // Text is stored untrimmed, and a URI that appears more than once keeps the location
            // of its last taglib entry.
            m_libs.put(m_uri,m_url);
            m_uri = null;
            m_url = null;
        }
    }
    
    public void characters(char[] ch,int start,int length) throws SAXException
    {
        if ("taglib-uri".equals(m_element))
        {
            // SAX may deliver one element's text in several chunks, so the pieces are concatenated
            // until the taglib element ends.
            if (m_uri==null)
                m_uri = new String(ch,start,length);
            else
                m_uri+=new String(ch,start,length);
        }
        else if ("taglib-location".equals(m_element))
        {
            if (m_url==null)
                m_url = new String(ch,start,length);
            else
                m_url+=new String(ch,start,length);
        }
    }
}
