/*
 * Implements XMLReader by forwarding every call to a SAX reader that getReader creates on first
 * use, so failures in creating the parser appear at the first call rather than at construction.
 * When it creates the reader, it tries to switch off external general entities, external parameter
 * entities and loading of external DTDs. It then installs a DCEntityResolver rooted at the WEB-INF
 * path and XMLUtil's error handler. Because these are installed only at creation, a later
 * setEntityResolver or setErrorHandler call replaces them.
 */
package com.talrero.rtl.script.processor;

import com.talrero.rtl.util.xml.DCEntityResolver;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class LazyXMLReader implements XMLReader
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
    protected String    m_webInfRoot = null;
    /**
     * Stays null until the first call to getReader.
     */
    protected XMLReader m_reader     = null;

    public LazyXMLReader(String webInfRoot)
    {
        m_webInfRoot = webInfRoot;
    }
    
    /**
     * Each forwarding method goes through getReader, so whichever of them is called first triggers
     * creation and configuration.
     */
    public boolean getFeature(String name) 
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        return getReader().getFeature(name);
    }
    
    public void setFeature(String name,boolean value)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        getReader().setFeature(name,value);
    }
    
    public Object getProperty(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        return getReader().getProperty(name);
    }
    
    public void setProperty(String name,Object value)
        throws SAXNotRecognizedException, SAXNotSupportedException
    {
        getReader().setProperty(name,value);
    }
    
    public void setEntityResolver(EntityResolver resolver)
    {
        // This replaces the DCEntityResolver that getReader installed.
        getReader().setEntityResolver(resolver);
    }
    
    public EntityResolver getEntityResolver()
    {
        return getReader().getEntityResolver();
    }
    
    public void setDTDHandler(DTDHandler handler)
    {
        getReader().setDTDHandler(handler);
    }
    
    public DTDHandler getDTDHandler()
    {
        return getReader().getDTDHandler();
    }
    
    public void setContentHandler(ContentHandler handler)
    {
        getReader().setContentHandler(handler);
    }
    
    public ContentHandler getContentHandler()
    {
        return getReader().getContentHandler();
    }
    
    public void setErrorHandler(ErrorHandler handler)
    {
        getReader().setErrorHandler(handler);
    }
    
    public ErrorHandler getErrorHandler()
    {
        return getReader().getErrorHandler();
    }
    
    public void parse(InputSource input) 
        throws IOException, SAXException
    {
        getReader().parse(input);
    }
    
    public void parse(String systemId) 
        throws IOException, SAXException
    {
        getReader().parse(systemId);
    }
    
    protected XMLReader getReader()
    {
        if (m_reader==null)
        {
            try
            {
               // The first attempt uses the standard SAX driver lookup.
               m_reader = XMLReaderFactory.createXMLReader();
            }
            catch(Exception e)
            {
                try
                {
                    // If that fails, XMLUtil.init is called and creation is retried once.
                    XMLUtil.init();
                    m_reader = XMLReaderFactory.createXMLReader();
                }
                catch(Exception ee)
                {
                    // Both failures are logged and neither is rethrown.
                    logger.error(e.getMessage(), e);
                    logger.error(ee.getMessage(), ee);
                }
            }
            
            // Holds the URI of the feature currently being set, so the debug message names the one
            // that was rejected.
            String feature = null;
            try
            {
                // Each feature is set in its own try block, so a parser that rejects one of them
                // still gets the others.
                feature = "http://xml.org/sax/features/external-general-entities";
                m_reader.setFeature(feature,false);
            }
            catch(Throwable e)
            {
            	logger.debug("Exception was thrown. The feature '"+feature+"' is probably not supported by your XML processor.");
            }
            
            try
            {
                feature = "http://xml.org/sax/features/external-parameter-entities";
                m_reader.setFeature(feature,false);
            }
            catch(Throwable e)
            {
            	logger.debug("Exception was thrown. The feature '"+feature+"' is probably not supported by your XML processor.");
            }
            
            try
            {
                // This feature is in the Apache namespace and is recognized by Xerces-based
                // parsers; other parsers may reject it, and that is only logged at debug level.
                feature = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
                m_reader.setFeature(feature,false);
            }
            catch(Throwable e)
            {
            	logger.debug("Exception was thrown. The feature '"+feature+"' is probably not supported by your XML processor.");
            }
            
            // Installed after the features, on every newly created reader.
            m_reader.setEntityResolver(new DCEntityResolver(m_webInfRoot));
            m_reader.setErrorHandler(XMLUtil.getErrorHandler());
        }
        
        return m_reader;
    }
}
