package com.talrero.rtl.util.http;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.servlet.MultipartUtils;
import com.talrero.rtl.debug.DebugException;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.eclipse.jetty.util.MultiPartInputStreamParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static utility functions to retrieve various customized
 * parameter values from Servlet requests.
 */
public class ParametersUtil {
	/**
     * Global logger.
     */
	private static Logger logger = LoggerFactory.getLogger( ParametersUtil.class );
	
    /**
     * Debugging options flag: dump servlet context request attributes. 
     */
    public static final int DUMP_ATTRIBUTES = 0x0001;
    
    /**
     * Debugging options flag: dump request parameters. 
     */
    public static final int DUMP_PARAMETERS = 0x0002;
    
    /**
     * Debugging options flag: dump request headers. 
     */
    public static final int DUMP_HEADERS = 0x0004;
    
    /**
     * Debugging options flag: dump all; it is {@link #DUMP_ATTRIBUTES} 
     * {@link #DUMP_PARAMETERS} and {@link #DUMP_HEADERS} 
     */
    public static final int DUMP_ALL = DUMP_ATTRIBUTES | DUMP_PARAMETERS | DUMP_HEADERS;
	
    /**
     * Request attribute key under which the merged request parameters and attributes map is cached.   
     */
    protected static final String CACHED_KEY = "portal.parametersUtil.requestMap";
    
    //request attribute holding the set of filterable parameter names
    private static final String ATTR_FILTERABLE_PARAMS_LIST = "filterable.request.parameters";
    
	/**
     * Gets a number parameter value from the given servlet request. 
     * If the parameter does not exist, not valid, or there is an error converting to a number,
     * a value of -1 is returned. 
	 * @param request the HTTP Servlet request
	 * @param key the parameter name identifier
	 * @return the number
	 */
	public static int getNumber(HttpServletRequest request,
	        String key)
	{
		// A missing value or a non-integer value both give -1, so -1 cannot be told apart from a
		// real -1 parameter.
		int count = -1;
		String value = request.getParameter(key);
		if (value != null) {
				try {
					count = Integer.parseInt( value );
                } catch (NumberFormatException e) {
                    //Nothing for exception
				}
		}
		return count;
	}

	/**
     * Gets a boolean parameter value from the given servlet request. If the parameter
     * does not exist or is not valid a false value is returned. If the parameter value
     * equals "true", then a true is returned. 
	 * @param request the HTTP Servlet request
	 * @param key the parameter identifier
	 * @return the boolean, false by default
	 */
	public static boolean getBoolean(HttpServletRequest request,
	        String key)
	{
		boolean boolValue = false;
		String value = request.getParameter( key );
		if (value != null) {
			// Boolean.valueOf is case-insensitive, so "TRUE" also gives true; any other text gives
			// false.
			boolValue = Boolean.valueOf(value).booleanValue() ;
		}
		return boolValue;
	}

	/**
     * Gets a boolean parameter value from the given servlet request. 
     * If the parameter does not exist, the default value is returned.
     * Otherwise true is returned if the parameter value equals "true" (ignoring case),
     * and false for any other value.
	 * @param request the HTTP Servlet request
	 * @param key the parameter identifier
	 * @param defaultValue the default boolean value
	 * @return the value of the parameter as a boolean, or the default value
	 */
	public static boolean getBooleanDef(HttpServletRequest request,
	        String key,
	        boolean defaultValue)
	{
		boolean boolValue = defaultValue;
		String value = request.getParameter( key );
		if (value != null) {
			boolValue = Boolean.valueOf(value).booleanValue();
		}
		return boolValue;
	}

	/**
	 * Gets a Map of parameters, attributes, or anything with String objects to  
     * retrieve a property number value. If the property does not exist or is not a number
	 * value then a -1 value is returned. 
	 * @param parameters a map containing property key identifier with number values as strings
	 * @param key the property identifier
	 * @return the property number value
	 */
	public static int getNumber(Map<String, ?> parameters,
	        String key)
	{
		int count = -1;
		// The cast throws ClassCastException when the mapped value is not a String, such as a file
		// bean from getRequestParameters.
		String value = (String)parameters.get( key );
		if (value != null) {
            try {
                count = Integer.parseInt( value );
            } catch (NumberFormatException e) {
                //Nothing for exception
            }
		}
		return count;
	}
    
    /**
     * Gets a boolean property value from the given 
     * parameters (the parameters may be present as request
     * parameters in the servlet request, map entries in a map, etc).
     * If the parameter does not exist or is not valid a false value is returned. 
     * If the parameter value equals "true", then the true value is returned.
     * @param parameters the parameters map, they may be key-string pairs
     * @param key the property identifier
     * @return the boolean property value, false by default
     */
    public static boolean getBoolean(Map<String, ?> parameters,
            String key)
    {
        boolean boolValue = false;
        // Non-String values make this cast throw instead of returning false.
        String value = (String)parameters.get( key );
        if (value != null) {
            boolValue = Boolean.valueOf(value).booleanValue() ;
        }
        return boolValue;
    }
    
    /**
     * Gets a long parameter value from the given servlet request. If the parameter
     * does not exist an exception is raised in debugging mode; if it is missing
     * or not a long, a NumberFormatException is thrown otherwise.    
     * @param request the HTTP Servlet request
     * @param paramName the parameter identifier
     * @return the long parameter value
     */
    public static long getLongParam(  ServletRequest request,
                                         String paramName   ) {
        String sParamValue = request.getParameter( paramName  );
        // The empty check throws only when debug logging is on; otherwise a missing value reaches
        // parseLong and throws NumberFormatException.
        if ( logger.isDebugEnabled() && StringTools.isEmpty( sParamValue ) ) {
            final String msg = "getLongParam: no \"" + paramName + "\" parameter";
            logger.error( msg );
            throw new DebugException( msg );
        }
        return Long.parseLong( sParamValue );
    }

    /**
     * Gets a long parameter value from the given servlet request, or a default
     * value if the parameter does not exist or is not a long.
     * @param request the HTTP Servlet request
     * @param paramName the parameter identifier
     * @param defaultValue the long default value
     * @return the long parameter value, or the default value 
     */
    public static long getLongParamDef(  ServletRequest request,
                                         String paramName,
                                         long defaultValue   ) {
        String sParamValue = request.getParameter( paramName  );
        // An empty string counts as missing here, unlike getStringParamDef, which treats only null
        // as missing.
        if ( StringTools.isEmpty( sParamValue ) ) {
            if ( logger.isDebugEnabled() ) {
                logger.debug( "getLongParamDef: parameter \"" + paramName 
                        + "\" was not found, using default " + defaultValue );
            }
            return defaultValue;
        }
        try {
            return Long.parseLong( sParamValue );
        } catch (NumberFormatException exc) {
            return defaultValue;
        }        
    }
    

    /**
     * Gets an int parameter value from the given servlet request, or a default
     * value if the parameter does not exist or is not an int.
     * <p>
     * Applies parseIntDef method, and doesn't send error messages to the logger
     * @param request the HTTP Servlet request
     * @param paramName the parameter identifier
     * @param defaultValue the int default value
     * @return the int parameter value, or the default value 
     */
    public static int getIntParamDef(  ServletRequest request,
                                         String paramName,
                                         int defaultValue   ) {
        String sParamValue = request.getParameter( paramName  );
        return StringTools.parseIntDef(sParamValue, defaultValue );
    }



    /**
     * Gets a limited int parameter value.
     * <p>
     * Obtains the parameter like getIntParamDef, 
     * except that the value is constrained between a minimum (included) and a maximum.
     * 
     * @param request the HTTP Servlet request
     * @param paramName the parameter identifier
     * @param minValue the minimum accepted parameter value
     * @param maxValue the maximum accepted parameter value
     * @return the int parameter value.
     */
    public static int getIntParamLimited ( ServletRequest request,
    		String paramName, int minValue, int maxValue ) {
    	String sParamValue = request.getParameter( paramName  );
    	// When the parameter is missing or unparsable, the midpoint of the range is used, e.g. min
    	// 10 and max 50 give 30. The int sum can overflow for very large bounds.
    	int defaultValue = (maxValue + minValue) / 2;
    	int value = StringTools.parseIntDef(sParamValue, defaultValue);
    	// Clamping only; out-of-range input is not rejected. If minValue > maxValue, the result is
    	// maxValue.
    	if (value < minValue) {
    		value = minValue;
    	}
    	if (value > maxValue) {
    		value = maxValue;
    	}
    	return value;
    }
    
    /**
     * Gets a long property value from the given map of  
     * parameters (the parameters may be present as request
     * parameters in the servlet request, map entries in a map, etc).
     * If the property does not exist or is not a long then a default value is returned.    
     * @param map the map of properties with key-string pairs
     * @param paramName the property identifier
     * @param defaultValue the original long default value
     * @return the long property value
     */
    public static long getLongParamDef(  Map<String, ?> map,
                                         String paramName,
                                         long defaultValue   ) {
        String sParamValue = (String)map.get( paramName  );
        if ( StringTools.isEmpty( sParamValue ) ) {
            if ( logger.isDebugEnabled() ) {
                logger.debug( "getLongParamDef: parameter \"" + paramName 
                        + "\" was not found, using default " + defaultValue );
            }
            return defaultValue;
        }
        try {
            return Long.parseLong( sParamValue );
        } catch (NumberFormatException exc) {
            return defaultValue;
        }        
    }


    /**
     * Gets a string parameter value from the given servlet request. If the parameter
     * does not exist an exception is raised in debugging mode, and a null value in release mode.    
     * @param request the HTTP Servlet request
     * @param paramName the parameter identifier
     * @return the string parameter value
     */
    public static String getStringParam(  ServletRequest request,
                                         String paramName   )
    {
        String sParamValue = request.getParameter( paramName  );
        // With debug logging off, null or empty values are returned as they are.
        if ( logger.isDebugEnabled() && StringTools.isEmpty( sParamValue ) ) {
            final String msg = "getStringParam: no \"" + paramName + "\" parameter";
            logger.error( msg );
            throw new DebugException( msg );
        }
        return sParamValue;
    }
    
    /**
     * Gets a string parameter value from the given servlet request, or a default
     * value if the parameter does not exist. 
     * @param request the HTTP Servlet request
     * @param paramName the parameter identifier
     * @param defaultValue the string default value
     * @return the string parameter value
     */
    public static String getStringParamDef(  ServletRequest request,
                                         String paramName, String defaultValue   ) {
        String sParamValue = request.getParameter( paramName  );
        if ( sParamValue == null ) {
            if ( logger.isDebugEnabled() ) {
                logger.debug( "getStringParamDef: parameter \"" + paramName 
                        + "\" was not found, using default " + defaultValue );
            }
            return defaultValue;
        }
        return sParamValue;
    }
    
    /**
     * Gets a long parameter array values from the given servlet request. If the
     * parameter does not exist an exception is raised in debugging mode.
     * Values that are not valid longs cause a NumberFormatException.
     * @param request the HTTP Servlet request
     * @param paramName the parameter identifier
     * @return the long parameter array values
     */
    public static long[] getLongArray(  ServletRequest request,
                                         String paramName   )
    {
        String sParamValues[] = request.getParameterValues( paramName  );
        // With debug logging off, a missing parameter gives a NullPointerException when the array
        // length is read below.
        if ( logger.isDebugEnabled() &&  sParamValues == null ) {
            final String msg = "getLongArray: no values for parameter " + paramName;
            logger.error( msg );
            throw new DebugException( msg );
        }
        long longValues[] = new long[ sParamValues.length ];
        for ( int i = 0; i < sParamValues.length; i++ ) {
            longValues[ i ] = Long.parseLong( sParamValues[ i ] );
        }
        return longValues;
    }
    
    /**
     * Checks if the request has a parameter with the given name. 
     * @param request the HTTP servlet request
     * @param paramName the parameter identifier
     * @return true if the parameter exists, false otherwise
     */
    public static boolean hasParameter(  ServletRequest request,
                                         String paramName   )
    {
        String sParamValue = request.getParameter( paramName  );
        return sParamValue != null;
    }

    /**
     * Populates the bean object properties (with direct access methods) using the given servlet
     * request parameters.
     * @param request the HTTP servlet request
     * @param beanObj the target bean object
     */
    public static void setBeanProperties(  ServletRequest request, Object beanObj ) {
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(beanObj.getClass());
            PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
           
            for (int i = 0; i < properties.length; i++) {
                PropertyDescriptor descriptor = properties[i];
                String name = descriptor.getName();
                String paramValue = request.getParameter( name );  

                // Read-only properties, such as "class", are skipped. Only setters taking a String
                // succeed; others raise IllegalArgumentException, which is ignored.
                Method writeMethod = descriptor.getWriteMethod();
                if(writeMethod != null)
                {
	                if( paramValue != null ) {                
	                    try {
	                        // Exceptions thrown inside the setter surface as
	                        // InvocationTargetException, which stops the loop and is logged by the
	                        // outer catch.
	                        writeMethod.invoke( beanObj, new Object[] {paramValue} );
	                    }
	                    catch (IllegalAccessException iae) {}
	                    catch (IllegalArgumentException iaex) {}
	                }
                }
            }
        } catch (Exception exp) {
            logger.warn("Error modifying directory service bean properties", exp);
        }            
    }
    
    
    /**
     * Gets a hashmap with the name and values of parameters found in the
     * servlet request, where the parameter names optionally start
     * with the given string. 
     * Multiple values of a parameter are joined with commas; uploaded files
     * of multipart requests are added as portal file beans.
     *    
     * @param request the servlet request
     * @param paramPrefix the parameter name prefix, optional (may be null).
     *   If the parameterPrefix filter is defined then the parameter's key
     *   is transformed into the subsequent string after the prefix.
     *   For example: "filter." prefix defined, and request parameters has fields 
     *   "filter.id" is transformed into "id".      
     * @param removePrefix TRUE to delete prefixes.
     *
     * @return the hashmap with the parameter names and values, may be empty
     */
    public static HashMap<String,Object> getRequestParameters( ServletRequest request, String paramPrefix, boolean removePrefix ) {
        HashMap<String,Object> parameters = new HashMap<String,Object>();
        Enumeration<String> e = request.getParameterNames();
        while ( e.hasMoreElements() ) {
            String name = e.nextElement();
            String key = name;
            
            // With a null prefix, every parameter is kept and keys are left as they are.
            if(paramPrefix != null)
            {
	            if ( !name.startsWith(paramPrefix) ) {
	                continue;
	            } else if (removePrefix) {
	              // Two parameters that differ only by prefix region can collide after stripping;
	              // the later one overwrites.
	              key = name.substring(paramPrefix.length());
	            }
            }
            String[] values = request.getParameterValues( name);
            if (values != null && values.length >= 1) {
	            if (values.length == 1) {
	              parameters.put( key, values[0] );
	            } else {
	            	// Multiple values are joined with commas, so a value that itself contains a
	            	// comma cannot be split back apart.
	            	StringBuffer value = new StringBuffer();
	            	for(int i = 0; i< values.length; i++)
	            	{
	            		if(i>0) value.append(",");   
	            		value.append(values[i]);           		
	            	}
	            	parameters.put( key, value.toString() );
	          }
            
            } else {
              // A name with no values is still recorded, with an empty string.
              parameters.put(key, "");
            }        }
      
      	// File parts are added after the plain parameters, so a file part overwrites any parameter
      	// with the same name.
      	if(MultipartUtils.isMultiPart(request))
      	{
      		HttpServletRequest r = (HttpServletRequest)request;
			try {
				for (Part p : r.getParts()) 
				{
				    // The cast assumes the container's parts are Jetty MultiPart instances; any
				    // other Part implementation throws ClassCastException.
				    MultiPartInputStreamParser.MultiPart mp = ( MultiPartInputStreamParser.MultiPart )p;
				    // Only parts carrying a filename are treated as uploads; other parts are
				    // already covered by getParameterNames.
				    if( mp.getContentDispositionFilename() != null)
				    {
						IPortalFileBean portalFileBean = new PortalFileBean( mp );
						portalFileBean.setKey( mp.getName() );
					    portalFileBean.setInsoConvert(false);
					    parameters.put( mp.getName(), portalFileBean );	       				    	
				    	
				    }
				}
			} catch (IOException e1) {
				// Part-reading failures are only printed; the caller still gets the plain
				// parameters.
				e1.printStackTrace();
			} catch (ServletException e1) {
				e1.printStackTrace();
			}
      		
      	}		
      return parameters;    
    } 
    
    /**
     * Gets a hashmap with the name and values of parameters found in the
     * servlet request. 
     * @param request the servlet request
     * @return the hashmap with the parameter names and values, may be empty
     */
    public static HashMap<String,Object> getRequestParameters( ServletRequest request ) {
        return getRequestParameters( request, null, false );
    } 
    
    /**
     * Gets a hashmap with the name and values of attributes found in the
     * servlet request. 
     * @param request the servlet request
     * @return the hashmap with the attribute names and values, may be empty
     */
    public static HashMap<String,Object> getRequestAttributes( ServletRequest request ) {
        HashMap<String,Object> attributes = new HashMap<String,Object>();
        Enumeration<String> e = request.getAttributeNames();
        while ( e.hasMoreElements() ) {
            String name = e.nextElement();
            Object value = request.getAttribute(name);
            attributes.put( name, value );
        }
        return attributes;    
    }


    /**
     * Gets a hashmap with the headers found in a servlet request.
     * <p>
     * Headers are typically found in servlets of type HttpServletRequest. 
     * @param request the servlet request
     * @return the hashmap with the headers and values, may be empty
     */
    public static HashMap<String,String> getRequestHeaders( HttpServletRequest request ) {
        HashMap<String,String> headers = new HashMap<String,String>();
        Enumeration<String> e = request.getHeaderNames();
        while ( e.hasMoreElements() ) {
            String name = e.nextElement();
            String value = request.getHeader(name);            
            headers.put( name, value );
        }
        return headers;
    }
    
    //id is a parameter that resides in request parameters or in request attributes
    /**
     * Gets the request parameter or attribute identified by the key value. 
     * <p>
     * It first searches in the request parameters, then in the request attributes
     *      
     * @param request the servlet request
     * @param key parameter key value
     * @return the value of the string parameter or attribute
     */
    public static String getRequestParamaterOrAttribute( ServletRequest request, String key ) {
        String name = request.getParameter( key );
        if ( StringTools.isEmpty( name ) ) {
            try {
                // A non-String attribute causes a ClassCastException, which falls back to the
                // parameter value (null or empty).
                return (String) request.getAttribute( key );
            } catch ( Exception e ) {
                return name;
            }
        }
        return name;
    }
    
    /**
     * Returns the merged attributes and parameters as a map,
     *   that will contain all their keys and values. 
     * <p>
     * This implementation caches the merged values of the 
     *   request parameters and attributes at internal request map 
     *   in CACHED_KEY request attribute
     * 
     * The merged map is built only on the first call; after the caching
     *   no parameter or attribute modifications are applied.
     * @param request   the servlet request
     * @return          merged sets: request PARAMS and ATTRIBUTES
     */
    public static Map<String,Object> getMergedRequestParamsAndAttrs( ServletRequest request ) {
        // Once cached, later parameter or attribute changes are not seen. Callers share and can
        // change the same map.
        Map<String,Object> map = (Map<String,Object>) request.getAttribute( CACHED_KEY );
        if ( map == null ) {
            map = getRequestParameters( request );
            // Attributes are added last, so they override parameters that have the same name.
            map.putAll( getRequestAttributes( request ) );
            // The cached map is itself a request attribute, so a later getRequestAttributes call
            // also returns it.
            request.setAttribute( CACHED_KEY, map );
        }
        return map;
    }   
    
    /**
     * Adds the entries in the given map to the request attributes. 
     * @param request
     * @param params key-value pairs
     */
    public static void addStringsToAttrs(ServletRequest request, Map<?, ?> params) {
        if(request == null || params == null )
        {
            throw new IllegalStateException("addStringsToAttrs: either request or parameters are null");
        }
        Iterator<?> i = params.keySet().iterator();
        while (i.hasNext()) {
            Object key = i.next();
            if (key instanceof String) {
                Object value = params.get(key);
                // Only String keys with String values are copied; other entries are skipped
                // silently.
                if (value instanceof String) {
                    request.setAttribute((String) key, value);
                }
            }
        }
    }
    
    /**
     * Removes the entries in the given map of the request attributes. 
     * @param request
     * @param params key-value pairs
     */
    public static void removeStringsFromAttrs(ServletRequest request, Map<?, ?> params) {
        if(request == null || params == null )
        {
            throw new IllegalStateException("removeStringsFromAttrs: either request or parameters are null");
        }
        Iterator<?> i = params.keySet().iterator();
        while (i.hasNext()) {
            Object key = i.next();
            if (key instanceof String) {
                Object value = params.get(key);
                // A key is removed only when its value in the given map is a String, matching what
                // addStringsToAttrs set.
                if (value instanceof String) {
                    request.removeAttribute((String) key);
                }
            }
        }
    }
    
    /**
     * Dumps the request parameters and attributes to the debug log (debug use only)
     * @param request the servlet request
     */
    public static void dumpRequest(ServletRequest request)
    {
        //Preflight optimization
        if ( !logger.isDebugEnabled() ) {
            return;
        }
        
        if(request == null)
        {
            final String msg = "dumpRequest: null request";
            logger.error( msg );
            throw new DebugException( msg );
        }
        
        HashMap<String,Object> paramsMap = getRequestParameters( request );
        HashMap<String,Object> attribMap = getRequestAttributes( request );   
        HashMap<String,String> headerMap = null; 
        String requestURI = null;
        String requestPath = null;
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpRequest = (HttpServletRequest)request;
            headerMap = getRequestHeaders((HttpServletRequest)request);
            requestURI = httpRequest.getRequestURI();
            requestPath = httpRequest.getPathInfo();            
        }
        
        // This repeats the check above, since the early return already guarantees debug logging is
        // enabled.
        if ( logger.isDebugEnabled() ) {
        	logger.debug("Request: ");
        	logger.debug("RequestURI: " + requestURI);
        	logger.debug("RequestPath: " + requestPath);
        	logger.debug("Parameters: " + StringTools.toString(paramsMap));
        	logger.debug("Attributes: " + StringTools.toString(attribMap));
        }
        if (headerMap != null && logger.isDebugEnabled() ) {
        	logger.debug("Headers: " + StringTools.toString(headerMap));
        }
    }

    //Little difference with dumpRequest: the dump is returned as a string
    /**
     * Gets a diagnostic string describing a dump of the request parameters and attributes
     * @param request the servlet request
     * @return the servlet request dump string
     */
    public static String dumpRequestToString(ServletRequest request)
    {
           // Unlike dumpRequest, this runs whatever the log level is, so the parameters are read
           // every time.
           if(request == null)
            {
                final String msg = "dumpRequest: null request";
                logger.error( msg );
                throw new DebugException( msg );
            }

           StringBuilder builder = new StringBuilder(256);
           
            HashMap<?,?> paramsMap = getRequestParameters( request );
            HashMap<?,?> attribMap = getRequestAttributes( request );   
            HashMap<?,?> headerMap = null; 
            String requestURI = null;
            String requestPath = null;
            if (request instanceof HttpServletRequest) {
                HttpServletRequest httpRequest = (HttpServletRequest)request;
                headerMap = getRequestHeaders((HttpServletRequest)request);
                requestURI = httpRequest.getRequestURI();
                requestPath = httpRequest.getPathInfo();            
            }
            
            builder.append("Request: \r\n");
            builder.append("RequestURI: " + requestURI ).append("\r\n");
            builder.append("RequestPath: " + requestPath ).append("\r\n");
            builder.append("Parameters: ").append( StringTools.toString(paramsMap) ).append("\r\n");
            builder.append("Attributes: ").append( StringTools.toString(attribMap) ).append("\r\n");
            if (headerMap != null ) {
                builder.append("Headers: ").append( StringTools.toString(headerMap) );
            }
   
            return builder.toString();
    }
    
    //Little difference to dumpRequest. This is to be used in warnings 
    /**
     * Dumps request parameters and attributes to warn messages log.
     * <p>
     * ignoreParams: Removes the parameters from the sets that are dumped
     * @param request the servlet request
     * @param ignoreParams the array of parameter names to be eliminated
     */
    public static void dumpRequestWarn(ServletRequest request, String[] ignoreParams) {
        // Any failure while dumping is swallowed, so the warning dump never propagates an
        // exception.
        try {
            HashMap<String,Object> paramsMap = getRequestParameters( request );
            HashMap<String,Object> attribMap = getRequestAttributes( request );
            HashMap<String,String> headerMap = null;
            String requestURI = null;
            String requestPath = null;   
            if (request instanceof HttpServletRequest) {
                HttpServletRequest httpRequest = (HttpServletRequest)request;
                headerMap = getRequestHeaders((HttpServletRequest)request);
                requestURI = httpRequest.getRequestURI();
                requestPath = httpRequest.getPathInfo();            
            }
            
            logger.warn("RequestURI: " + requestURI);
            logger.warn("RequestPath: " + requestPath);
            if (paramsMap != null) {
                logger.warn("Parameters: " + StringTools.toString(paramsMap, ignoreParams));
            }
            if (attribMap != null) {
                logger.warn("Attributes: " + StringTools.toString(attribMap, ignoreParams));
            }
            if (headerMap != null) {
            	logger.warn("Headers: " + StringTools.toString(headerMap, ignoreParams));
            }
        } catch (Exception exp) {
        }
    }

    /**
     * Dumps selectively request parameters, attributes and headers to 
     * the debug logging levels. 
     * 
     * @param request       the servlet request
     * @param requestTitle  generic title for this request source
     * @param dumpOptions   flags specifying which sources should be used: 
     *    can combine flags {@link #DUMP_ATTRIBUTES}, {@link #DUMP_PARAMETERS}, 
     *      {@link #DUMP_HEADERS} which can be quickly set using {@link #DUMP_ALL}
     */
    public static void dumpRequest(ServletRequest request, String requestTitle,
            int dumpOptions ) {
        //Preflight optimization
        if ( !logger.isDebugEnabled() ) {
            return;
        }
        
        if ( request == null ) {
            final String msg = "dumpRequest: null request";
            logger.error( msg );
            throw new DebugException( msg );
        }
        
        // Sections are separated by the platform line separator, while dumpRequestToString always
        // uses CRLF.
        String lineSeparator = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer( 512 );
        buffer.append( lineSeparator );
        buffer.append("===> " + requestTitle );
        buffer.append( lineSeparator );
        
        //request attributes
        if ( ( dumpOptions & DUMP_ATTRIBUTES ) != 0 ) {
            HashMap<String,Object> attribMap = getRequestAttributes( request );
            buffer.append( lineSeparator );
            buffer.append( "-> Attributes" );
            buffer.append( lineSeparator );
            buffer.append( StringTools.toString(attribMap) );
        }
      
        //request parameters
        if ( ( dumpOptions & DUMP_PARAMETERS ) != 0 ) {
            HashMap<String,Object> paramsMap = getRequestParameters( request );
            buffer.append( lineSeparator );
            buffer.append("-> Parameters");
            buffer.append( lineSeparator );
            buffer.append( StringTools.toString(paramsMap) );
        }
        
        //request headers
        if ( ( dumpOptions & DUMP_HEADERS ) != 0 
                && request instanceof HttpServletRequest ) {
            HashMap<String,String> headerMap = 
                getRequestHeaders( (HttpServletRequest)request );
            buffer.append( lineSeparator );
            buffer.append("-> Headers");
            buffer.append( lineSeparator );
            buffer.append( StringTools.toString(headerMap) );
        }
        logger.debug( buffer.toString() );
    }

    /**
     * Appends a string representation of the given map containing 
     * key-value pairs to the buffer (URL-oriented encoding is not applied).
     * <p> 
     * The firstChar is added to the string buffer directly.
     * @param params hashmap with attribute keys and values
     * @param firstChar separator pattern for the next KEY-VALUE pair
     * @param paramsBuffer the result string buffer with request parameters
     *    in request-like (key-value) syntax, may be empty if no parameters
     *    are present.
     */
    public static void toRequestParams( Map<?,?> params, String firstChar, StringBuffer paramsBuffer ) {
        if ( params == null ) {
            return; 
        }
        
        // The first pair gets firstChar (e.g. "?") and later pairs get '&': {a=1,b=2} with "?"
        // gives "?a=1&b=2", in map iteration order.
        boolean bHadFirstChar = false;
        Map.Entry<?, ?> entry = null;
        Iterator<?> entryIter = params.entrySet().iterator();
        while ( entryIter.hasNext() ) {
            entry = (Map.Entry<?, ?>)entryIter.next();
            if ( !bHadFirstChar ) {
                paramsBuffer.append( firstChar );
                bHadFirstChar = true;
            } else {
               paramsBuffer.append( '&' );                
            }
            paramsBuffer.append( entry.getKey().toString() );
            paramsBuffer.append( '=' );
            // Values are not URL-encoded, and a null key or value throws a NullPointerException.
            paramsBuffer.append( entry.getValue().toString() );
        }
    }

    /**
     * Adds a name to the parameter list
     * @param request the HTTP servlet request
     * @param name the string element parameter to be added
     */
    public static void addFilterableRequestParam(  HttpServletRequest request, String name ) {
        // The set is created lazily on the first add and kept as a mutable request attribute, so
        // repeated names collapse.
        Set<String> set = (Set<String>)request.getAttribute(ATTR_FILTERABLE_PARAMS_LIST);
        if(set == null)
        {
            set = new HashSet<String>();
        }
        set.add(name);
        request.setAttribute(ATTR_FILTERABLE_PARAMS_LIST, set);
    }

    /**
     * Gets request filterable parameters 
     * <p> 
     * Request filterable parameters are stored in the "filterable.request.parameters"
     * request attribute
     * @param request the HTTP servlet request
     * @return an unmodifiable set with the filterable request parameters, or null if none were added
     */
    public static Set<String> getFilterableRequestParams(  HttpServletRequest request ) {
        Set<String> set = 
                (Set<String>)request.getAttribute( ATTR_FILTERABLE_PARAMS_LIST );
        // The wrapper is a read-only view; later adds through addFilterableRequestParam are still
        // visible through it.
        return set != null ? Collections.unmodifiableSet( set ) : null;
    }
    
    
    
}
