package com.talrero.rtl.util;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MimeUtil is a utility class which can be used to obtain
 * various pieces of mime related information.
 */
public class MimeUtil implements IInitializable
{
  /** Logger */
  private static Logger logger = LoggerFactory.getLogger(MimeUtil.class);
  
  public static final String CHARSET_CONNECTOR = "; charset=";

  public static final String CHARSET_EQUALS = "charset=";

  protected static final String DEFAULT_MIME_PROPERTIES = "config:/mimeTypes.properties";

  protected static final String MIME_CONFIG_FILE = "rtl.util.mime.config";

  protected static HashMap<String,MimeEntry> m_mimeTypes = null;
  
  protected static HashMap<String,String> m_mimeExtensions = null;

  // Added to values in mimeTypes.properties so that the properties
  // keys (file extensions) can be processed correctly...

  // If there are multiple extensions for the given mime type, this
  // is the default (used for getMimeExtension method).

  protected static final String DEFAULT = "(default)";
  
  // Indicates whether or not the mime content type is already compressed.
	
	protected static final String COMPRESSED = "(compressed)";
	
	// Indicates whether or not the mime content type implies streaming of data.
	
	protected static final String STREAMING = "(streaming)";

  // IInitializable - Initialize MimeType submodule
  public void init(IComponentData data, String phase) throws InitializationException
  {
    // Both maps are static and rebuilt on every init, so the last initialised instance replaces
    // the tables for all callers.
    m_mimeTypes = new HashMap<String, MimeEntry>();
    m_mimeExtensions = new HashMap<String, String>();

    String mimeTypeLocation = 
      PortalSystem.getSystemProperty(MIME_CONFIG_FILE, DEFAULT_MIME_PROPERTIES);
      
    Properties mimeTypesTemp = null;
    try
    {
    	mimeTypesTemp = FileUtil.loadPropertiesFile(mimeTypeLocation);
    }
    catch (Exception e)
    {
      throw new InitializationException(e, 2);
    }
    Enumeration<Object> keys = mimeTypesTemp.keys();
    
    while (keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      String value = mimeTypesTemp.getProperty(key);
      // A property value holds the mime type first, then optional markers separated by spaces; the
      // key is the extension.
      boolean isDefault = false;
        
      // Check for default extension for mime type
        
      int index = value.indexOf(DEFAULT);
      if (index != -1)
        isDefault = true;

      // Check for compression
			
			boolean isCompressed = false;
			
			index = value.indexOf(COMPRESSED);
			if (index != -1)
				isCompressed = true;
        
      // Check for streaming;
			
			boolean isStreaming = false;
			
			index = value.indexOf(STREAMING);
			if (index != -1)
			{
				// A streaming type also counts as compressed.
				isStreaming = true;
				isCompressed = true;
			}
        
      // Need to parse out value as it may contain comment... Just take
      // the first part of string before space as mime type.

      index = value.indexOf(" ");
      // Example: "video/mpeg (streaming)" gives the type "video/mpeg".
      if (index != -1)
        value = value.substring(0, index);
        
      // Check for existing mime entry
        
      if (m_mimeTypes.containsKey(value))
      {
        MimeEntry entry = m_mimeTypes.get(value);
        entry.addExtension(key, isDefault);
      }
      else
      {
        // Individual mime entry doesn't exist... Add it
          
        MimeEntry entry = new MimeEntry(value, key, isCompressed, isStreaming);
        m_mimeTypes.put(value, entry);
      }
        
      m_mimeExtensions.put(key, value);
    }
  }

  // IInitializable - Destroys MimeType submodule
  public void shutdown()
  {
    m_mimeTypes = null;
    m_mimeExtensions = null;
  }

  public static String getContentTypeFromLocation(String location)
  {
    String fileName = PathUtil.getLastPathSegment(location);
    
    String extension = com.talrero.caf.common.StringTools.getLastSegment(fileName, ".");
    
    return MimeUtil.getMimeType(extension);
  }

  // Looks up mime type according to extension...
  //
  public static String getMimeType(String ext)
  {
  	if (ext == null)
  		return null;
  	// Keys are looked up in lower case, so the properties file must use lower-case extensions;
  	// before init or after shutdown this throws NullPointerException.
  	return m_mimeExtensions.get(ext.toLowerCase());
  }

  // Parses charset= component from given mime type.
  // Returns extracted value (e.g., 'charset=iso-8859-1' 
  // will return 'iso-8859-1'). 
  // Returns null if the given parameter does not have 
  // a 'charset=' parameter. Trims whitespace before and 
  // after value; returns null if there are no characters 
  // between the '=' and the ';' or end of line. 

  public static String getEncoding(String mimeType)
  {
    String encoding = null;

    if (mimeType != null)
    {
      int equals = mimeType.indexOf(CHARSET_EQUALS);
      if (equals != -1)
      {
        // Now, trim value and check for ';' or end of line
        // and return null if none exists, or if length is zero.

        int start = equals + CHARSET_EQUALS.length();
        // Example: "text/html; charset= utf-8 ;x=1" gives "utf-8".
        int end = mimeType.indexOf(';', start);
        if (end != -1)
          encoding = mimeType.substring(start, end).trim();
        else 
          encoding = mimeType.substring(start).trim();
        
        if (encoding.length() < 1)
          encoding = null;
      }
    }

    return encoding;
  }

  public static String setEncoding(String mimeType, String encoding)
  {
  	// ignore value supplied actually in mimeType, if present ...
		
  	return (stripEncoding(mimeType) + CHARSET_CONNECTOR + encoding);
  }
  
  // Returns the default mime extension for the given mime type.
  // Returns null if an extension cannot be found (possible invalid mimeType).
  
  public static String getMimeExtension(String mimeType)
  {
    mimeType = stripEncoding(mimeType);
    if (mimeType == null)
    {
      logger.debug("getMimeExtension called with null mimeType");
      return null;
    }
    
    MimeEntry entry = m_mimeTypes.get(mimeType);
    if (entry == null)
    {
      if (logger.isDebugEnabled())
        logger.debug("getMimeExtension called with unknown mimeType: " + mimeType);
      return null;
    }
    
    return entry.getDefaultExtension();
  }
	
	// Returns whether or not the content is already compressed. 
	
	public static boolean isCompressed(String mimeType)
	{
    mimeType = stripEncoding(mimeType);
    if (mimeType == null)
    {
      logger.debug("isCompressed called with null mimeType");
      // An unknown or null type is treated as compressed, so no further compression is applied to
      // it.
      return true; // err on side of safety
    }
    
    MimeEntry entry = m_mimeTypes.get(mimeType);
    if (entry == null)
    {
      if (logger.isDebugEnabled())
        logger.debug("isCompressed called with unknown mimeType: " + mimeType);
      return true; // err on side of safety
    }
    
    return entry.isCompressed();
	}
	
	// Returns whether or not the mime type represents streaming data. 
	
	public static boolean isStreaming(String mimeType)
	{
    mimeType = stripEncoding(mimeType);
    if (mimeType == null)
    {
      logger.debug("isStreaming called with null mimeType");
      return false;
    }
    
    MimeEntry entry = m_mimeTypes.get(mimeType);
    if (entry == null)
    {
      if (logger.isDebugEnabled())
        logger.debug("isStreaming called with unknown mimeType: " + mimeType);
      return false;
    }
    
    return entry.isStreaming();
	}

  /**
   * Removes any character set markers from the end of a content
   * type string.
   *
   * @param mimeType String MIME type value
   */
  public static String stripEncoding(String mimeType)
  {
    if (mimeType != null)
    {
      // Only the exact "; charset=" form is stripped; variants such as ";charset=" are left in
      // place.
      final int i = mimeType.indexOf(CHARSET_CONNECTOR);
      if (i >= 0)
      {
        mimeType = mimeType.substring(0, i);
      }
    }
    return mimeType;
  }

  /**
   * Protected class for internal storage of mime type values.
   */
  protected static class MimeEntry
  {
    protected String m_contentType = null;
    protected String m_defaultExtension = null;
    protected ArrayList<String> m_extensions = null;
		protected boolean m_isCompressed = false;
		protected boolean m_isStreaming = false;

    protected MimeEntry(String contentType, String extension, boolean isCompressed, boolean isStreaming)
    {
      m_contentType = contentType;
      m_defaultExtension = extension;
			m_isCompressed = isCompressed;
			m_isStreaming = isStreaming;
      m_extensions = new ArrayList<String>();
      
      m_extensions.add(extension);
    }

    protected String getContentType()
    {
      return m_contentType;
    }

    protected String getDefaultExtension()
    {
      return m_defaultExtension;
    }

    protected ArrayList<String> getExtensions()
    {
      return m_extensions;
    }
		
		protected boolean isCompressed()
		{
			return m_isCompressed;
		}

		protected boolean isStreaming()
		{
			return m_isStreaming;
		}

    protected void addExtension(String extension, boolean isDefault)
    {
      m_extensions.add(extension);
      if (isDefault)
        m_defaultExtension = extension;
    }
  }
}
