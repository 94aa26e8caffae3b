/*
 * Holds the inputs for a check-in: the target URI, the content, a version comment and two
 * encodings. CheckInCommand.handle uses the custom encoding when it is non-null and the plain one
 * otherwise. convertPropertyValue turns an incoming dataToBeCheckedIn value from an upload, a map
 * or a JSON string into a PortalFileBean. release clears every field after the base release.
 */
package com.talrero.portal.bizPolicy.command.version;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.activation.DataHandler;

/**
 * Command bean for the check in command.
 */
public class CheckInCommandBean extends CommandBean
{
	private static final long serialVersionUID = 391061952799092546L;

	protected IURI m_resourceURI;
    protected Object m_dataToBeCheckedIn;
    protected String m_versionComment;
    /**
     * Fallback encoding, used by CheckInCommand only when m_customFileEncoding is null.
     */
    protected String m_fileEncoding;
    protected String m_customFileEncoding;

    /**
     * Releases the references held by the object
     */
    @Override
    public void release()
    {
        super.release();
        m_resourceURI = null;
        m_dataToBeCheckedIn = null;
        m_versionComment = null;
        m_fileEncoding = null;
        m_customFileEncoding = null;
    }

    public IURI getResourceURI()
    {
        return m_resourceURI;
    }
    public void setResourceURI(IURI resourceURI)
    {
        m_resourceURI = resourceURI;
    }
    
    public Object getDataToBeCheckedIn()
    {
        return m_dataToBeCheckedIn;
    }
    
    public void setDataToBeCheckedIn(Object dataToBeCheckedIn)
    {
        m_dataToBeCheckedIn = dataToBeCheckedIn;
    }

    public String getVersionComment()
    {
        return m_versionComment;
    }

    public void setVersionComment(String sVersionComment)
    {
        m_versionComment = sVersionComment;
    }

    public String getFileEncoding()
    {
        return m_fileEncoding;
    }

    public void setFileEncoding(String fileEncoding)
    {
        m_fileEncoding = fileEncoding;
    }

    public String getCustomFileEncoding()
    {
        return m_customFileEncoding;
    }

    public void setCustomFileEncoding(String customFileEncoding)
    {
        m_customFileEncoding = customFileEncoding;
    }

    /**
     * Overrides to handle uploaded files.
     * @see com.talrero.portal.bizPolicy.command.impl.CommandBean#convertPropertyValue(java.lang.String, java.lang.Object)
     */
	@SuppressWarnings("unchecked")
	@Override
    protected Object convertPropertyValue(String propertyName, Object propertyValue) throws PortalException
    {
        // Only dataToBeCheckedIn is converted here; every other property, and any value that
        // yields no map, goes to the base conversion at the end.
        if ("dataToBeCheckedIn".equals(propertyName) ) {
        	// An uploaded DataHandler is wrapped as an input stream, keeping its name and content
        	// type.
        	if (propertyValue instanceof DataHandler) {
	            DataHandler dh = (DataHandler)propertyValue;
	            String filename = dh.getName();
	            String contentType = dh.getContentType();
	            InputStream fileData;
				try {
					fileData = dh.getInputStream();
				} catch (IOException e) {
					// An IOException from opening the stream is rethrown as a PortalException.
					throw PortalException.reuseOrWrapException(e);
				}
	            return new PortalFileBean("dataToBeCheckedIn", fileData, filename, contentType, false);
        	} else {
	        	// propertyValue may be a map or a JSON string
        		Map<String, Object> map = null;
        		
        		// A string is parsed with Jackson as a JSON object; malformed JSON becomes a
        		// PortalException.
        		if (propertyValue instanceof String) {
        			ObjectMapper mapper = new ObjectMapper();

    				TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>(){};
    				try {
						map = mapper.readValue((String)propertyValue, typeRef);
					} catch (IOException e) {
						throw new PortalException(e);
					}
        		} else if (propertyValue instanceof Map<?, ?>)
	        		map = (Map<String, Object>)propertyValue;
        		
        		// The map supplies filename, contentType and data, with data in Base64: data
        		// "aGVsbG8=" decodes to the 5 bytes of "hello".
        		if (map != null) {
	        		String filename = (String)map.get("filename");
	            	String contentType = (String)map.get("contentType");
	            	String data = (String)map.get("data");
	            	byte[] fileData = Base64.getDecoder().decode(data);

		            return new PortalFileBean("dataToBeCheckedIn", fileData, filename, contentType, false);
        		}
        	}
        }
        return super.convertPropertyValue(propertyName, propertyValue);
    }
}
