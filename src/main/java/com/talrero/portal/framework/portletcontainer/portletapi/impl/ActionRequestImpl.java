package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.impl.IteratorEnumeration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Action request whose parameters come from the map passed to init. System parameters are hidden
 * from every parameter accessor.
 */
public class ActionRequestImpl extends PortletRequestImpl implements ActionRequest {

    private Map<String, ?> m_actionParameters;
    private Vector<String> m_paramNames;
    private Map<String, String[]> m_filteredMap;
    private boolean m_isCallGetReader;
    
    public ActionRequestImpl(HttpServletRequest httpServletRequest) {
        super(httpServletRequest);
    }
    
    /**
     * Must be called before any parameter accessor, which would otherwise throw
     * NullPointerException. It also clears the getReader flag so that a pooled instance can be
     * reused.
     */
    public void init(Map<String, ?> actionParameters) {
        m_actionParameters = actionParameters;
        m_isCallGetReader = false;
    }
    
    /**
     * Clears the cached name list and filtered map, so the next init does not return stale values.
     */
    public void release() {
        super.release();
        m_paramNames = null;
        m_filteredMap = null;
        m_actionParameters = null;
    }

    /**
     * Returns the value of a request parameter as a String, or null
     * if the parameter does not exist. Request parameters are extra
     * information sent with the request. For portlets, parameters come
     * from an HTML  from in the <code>doAction</code> method 
     * of Portlet.
     * <p>
     * @param param - a String specifying the name of the parameter
     * @return String representing the single value of the parameter,
     * or null if param is null or a system parameter.
     * 
     */

    public String getParameter(String param) {
       if (param != null && isSystemParameter(param) == false) {	    

    	   // A String array value yields only its first element. An empty array would throw
    	   // ArrayIndexOutOfBoundsException.
    	   Object obj = m_actionParameters.get(param);
           if (obj instanceof String[]) {
               String[] values = (String[]) obj;
               return values[0];
           } else {
               return (String) obj;
           }
       } else {
           return null;
       }
    }
    
    /**
     * Returns the parameter names for this request.
     *
     * @return an Enumeration of String objects containing the names of
     * the parameters contained in this request.
     *
     * @see PortletRequest#getParameterNames
     */
    public Enumeration<String> getParameterNames() {
        // Names are computed once and cached until release, so changes to the action map after the
        // first call are not seen.
        if (m_paramNames == null) {
            Enumeration<String> e = new IteratorEnumeration<String>(m_actionParameters.keySet().iterator());
            m_paramNames = new Vector<String>();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                if (isSystemParameter(key) == false) {
                    m_paramNames.add(key);
                }
            }
        }

        return m_paramNames.elements();
    }

	/**
     * Returns an array of String objects containing all of the
     * values the given request parameter has, or null if the
     * parameter does not exist.
     *
     * <p>If the parameter has a single value, the array
     * has a length of 1.
     *
	 * @param name - a String containing the name of the parameter 
	 * whose value is requested
     *
	 * @return an array of String objects containing the parameter's
	 * values, or null if name is null or a system parameter.
     */

	public String[] getParameterValues(String name) {
		//system parameters are hidden from the portlet
		if (name != null && isSystemParameter(name) == false) {

			Object value = m_actionParameters.get(name);
			if (value == null)
				return null;
			if (value instanceof String[]) {
				return (String[]) value;
			} else {
				// A single String value is wrapped so callers always get an array.
				return new String[] { (String) value };
			}
		} else {
			return null;
		}
	}
	
    /**
     * Returns a java.util.Map of the parameters of this request,
     * without the system parameters.
     *
     * <p>The values in the returned map are from type
     * String array (<code>String[]</code>).
     *
     * @return an immutable java.util.Map containing parameter names
     * as keys and parameter values in String array format as map values
     * 
     */

    public Map<String, String[]> getParameterMap() {
        // Built once and cached until release. Null values are kept as null entries, and String
        // values are wrapped into one-element arrays.
        if (m_filteredMap == null) {
            m_filteredMap = new HashMap<String, String[]>();
            Map<String,?> requestMap = m_actionParameters;
            Set<String> keySet = requestMap.keySet();
            Iterator<String> names = keySet.iterator();
            while (names.hasNext()) {
                String name = names.next();
                Object obj = requestMap.get(name);
                if (isSystemParameter(name) == false) {
                    if (obj != null) {
                        if (obj instanceof String) {
                            obj = new String[] { (String) obj };
                        }
                    }
                    m_filteredMap.put(name,(String[]) obj);
                }
            }
        }
        // Each call returns a fresh read-only view, but all views are backed by the cached map.
        return Collections.unmodifiableMap(m_filteredMap);
    }
    
    /**
     * <p>
     * Retrieves the body of the request as character data using a BufferedReader.
     * The reader translates the character data according to the character encoding used
     * on the body.
     * </p>
     * 
     * @return java.io.BufferedReader containing the body of the request
     * @exception UnsupportedEncodingException if the character set encoding is not supported.
     * @exception IllegalStateException if the content type of the request is
     *            "application/x-www-form-urlencoded"
     * @exception IOException if an input of output exception occurs
     * @see PortletRequest#getReader()
     * 
     */
    public BufferedReader getReader() throws UnsupportedEncodingException, IOException {
        // Only an exact match of the header blocks the reader. A header such as
        // "application/x-www-form-urlencoded; charset=UTF-8" does not match and is allowed
        // through.
        String contentType = getHeader("content-type");
        if("application/x-www-form-urlencoded".equals(contentType)){
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0063", null,true));
        }else{
            // Recorded so that setCharacterEncoding and getPortletInputStream reject later calls.
            m_isCallGetReader=true;
            return super.getReader();
        }
    }
    
    /**
     * Overrides the name of the character encoding used in the body of this request. 
     * This method must be called prior to calling getReader.
     * 
     * @param enc String containing the name of the chosen encoding
     * @exception UnsupportedEncodingException if this is not a valid encoding
     * @exception IllegalStateException if getReader has been called on this request
     * 
     */
    public void setCharacterEncoding(String enc) throws UnsupportedEncodingException {
        if(m_isCallGetReader){
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0064", null,true));
        }else{
            super.setCharacterEncoding(enc);
        }
    }
    
    /**
     * <p>
     * Retrieves the body of the request as binary data using a InputStream.
     * Either this method or getReader may be called to 
     * read the body, not both.
     * </p>
     * 
     * @return java.io.InputStream containing the body of the request
     * @exception IllegalStateException if getReader has been called on this request
     *            or the content type of the request is "application/x-www-form-urlencoded"
     * @exception IOException if an input of output exception occurs
     * @see PortletRequest#getReader()
     * 
     */
    public InputStream getPortletInputStream() throws IOException {
        // Reader and stream are mutually exclusive. This check comes before the content-type
        // check.
        if(m_isCallGetReader){
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0064", null,true));
        }else{
            String contentType = getHeader("content-type");
            if("application/x-www-form-urlencoded".equals(contentType)){
               throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0063", null,true));
            }else{
               return super.getInputStream();
            }
        }
    }

	
}
