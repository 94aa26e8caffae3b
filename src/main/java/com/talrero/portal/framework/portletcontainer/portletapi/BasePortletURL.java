package com.talrero.portal.framework.portletcontainer.portletapi;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.PortletModeType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of JSR168 URL generation functionality.
 */
public abstract class BasePortletURL implements PortletURL, IPortletURL {

    /**
     * Logger named after the runtime subclass.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Matches a leading URL scheme, such as "http:".
     */
    protected Pattern RE_URL_SCHEME = Pattern.compile("^[^/]{1,16}:");
    
    
    /**
     * <code>m_supports</code> is a List of public modes and states
     */
    protected List<SupportsType> m_supports;

    /**
     * <code>m_contentType</code> denotes the content type supported for portlets 
     */
    protected String m_contentType ;
    
    /**
     * <code>m_supportedWindowState</code> WindowState supported by portlets
     */
    protected Enumeration<WindowState> m_supportedWindowState;
    
    /**
     * <code>m_customWindowState</code> denotes the CustomWindowState supported by portlets
     */
    protected List<CustomWindowStateType> m_customWindowStates;
    
    /**
     * <code>m_requiredWindowState</code> denotes the String WindowState supported by portlets
     */
    protected WindowState  m_requiredWindowState;

    /**
     * <code>m_requiredPortletMode</code> denotes the String PorltetMode supported by portlets
     */
    protected PortletMode  m_requiredPortletMode;

    /**
     * Map of current parameters for this Portlet URL.
     * All keys ( String ) in the parameter map represents a parameter name
     * and all values are stored as a String or a String array.
     */
    protected Map<String, Object> m_parameters = new HashMap<String, Object>();
    
    /**
     * Map of current parameters for this Portlet URL that are not encoded.
     * All keys ( String ) in the parameter map represents a parameter name
     * and all values are stored as a String or a String array.
     */
    protected Map<String, Object> m_unencodedParameters = new HashMap<String, Object>();
    

    /**
     * <code>m_isSecure</code> flag used to determine if this URL is secure or not
     */
    protected boolean m_isSecure;

    /**
     * flag to determine if setSecure was called or not.
     */
    protected boolean m_setSecureCalled = false;

    /**
     * <code>m_type</code> the type or portletURL RENDER_URL | ACTION_URL | RESOURCE_URL
     */
    protected String m_type;

    /**
     * Whether the current request arrived over a secure connection, as passed to the constructor.
     */
    protected boolean m_isCurrentlySecured = false;
    
    /**
     * the area of the application server to call
     */
    protected String m_baseUrl  = null;

    /** the context of the container (between the server and servlet)*/
    protected String m_servletPath = null;
    /**
     * the reference to the server base
     */
    protected String m_serverUrl = null;
    
    /**
     * the method called by the url
     */
    protected String m_pcaMethod = null;
    
    protected String m_pcaLayout = null;
    
    protected String m_targetAction = null;
    
    protected String m_targetView = null;
    
    protected IURI m_portlet = null;
    
    /**
     * Indicates whether we will include a AXSRFT session token
     * parameter in the generated URLs. Default is true.
     */
    protected boolean m_axsrft = true;
    

    /**
     * Creates the basic portlet URL for a render or action request.
     * Used to create the base outgoing url in render request
     * or the redirect url for action requests
     * @param type the portletURL RENDER_URL | ACTION_URL | RESOURCE_URL
     * @param supports the List of supported modes and states
     * @param contentType the content type supported for this portlet
     * @param supportedWindowState stateType of each window to determine which state is to be
     *        	  set from and to
     * @param customWindowStates customWindowState to determine the custom state and the necessary portlet modes
     */
    
    public BasePortletURL(String type,
            String contentType,
            List<SupportsType> supports,
            boolean isCurrentlySecured,
            List<CustomWindowStateType> customWindowStates,
            Enumeration<WindowState> supportedWindowState) {

        this.m_type = type;
        this.m_contentType = contentType ;
        this.m_supports = supports ;
        this.m_isCurrentlySecured = isCurrentlySecured;
        this.m_customWindowStates = customWindowStates;
        this.m_supportedWindowState = supportedWindowState;
    }


    /**
     * Adds a string that specifies the portlet window state to the action request
     * that is triggered by this portlet URL. By default, there is no
     * window state information set.
     * @param windowState the state of the portlet
     */
    public void setWindowState(WindowState windowState) throws WindowStateException{

        if(windowState == null) {
            // A null window state is rejected before any lookup.
            throw new WindowStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0055", null, true), windowState);
        }

      /* set the window state if it is one of the three standard ones.
       */

      if(WindowState.NORMAL.equals(windowState) ||
           WindowState.MINIMIZED.equals(windowState) ||
           WindowState.MAXIMIZED.equals(windowState)) {
             // The three standard states are always accepted, without checking the supported
             // lists.
             m_requiredWindowState = windowState;
             return;
         } else {

       /* A custom window state must be in the container's supported list of states
        * and among the portlet's custom window states.
      */

        final List<WindowState> supportedList = Collections.list(m_supportedWindowState);
        m_supportedWindowState = Collections.enumeration(supportedList);
        final Enumeration<WindowState>  supportedWindowState = Collections.enumeration(supportedList);
        // The shared enumeration is read into a list and restored, so every lookup sees all
        // supported states.
        while(supportedWindowState.hasMoreElements()) {
                    WindowState stateType =  supportedWindowState.nextElement();
                 if(stateType.toString().equals(windowState.toString())) {
                    // A custom state needs to be both supported by the container and declared as a
                    // custom state by the portlet.
                    final Iterator<CustomWindowStateType>iter = m_customWindowStates.iterator();
                    while(iter.hasNext()) {
                        CustomWindowStateType customState = iter.next();
                        if(customState.getWindowState().getValue().equals(windowState.toString())){
                            m_requiredWindowState = windowState;
                            return;
                        }
                    }
                 }
        }
    }
    // Reached when no supported and declared custom state matched the requested name.
    throw new WindowStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0054", new String[] {windowState.toString()}, true), windowState);

}

    /**
     * Adds a public request parameter, string that specifies the portlet mode.
     * By default, there is no portlet mode information set.
     * @param portletMode the portlet mode name
     */
    public void setPortletMode(PortletMode portletMode) throws PortletModeException{

        if (portletMode == null){
            throw new PortletModeException(PortalSystem.localizeMessage(Framework.class, "POP.007.0053", null, true), portletMode);
         } else if(PortletMode.VIEW.equals(portletMode)) {     //VIEW is by default permitted
            m_requiredPortletMode = portletMode;
            return;
         } else {
         	       	
            boolean supportedMode = false;
            final Iterator<SupportsType> iterator = m_supports.iterator();
            SupportsType supports = null;
          
            while (iterator.hasNext()) {
                supports = iterator.next();
                // Only the first supports entry whose MIME type equals this URL's content type is
                // searched; later entries with the same type are ignored.
                if ( m_contentType.equals(supports.getMimeType().getValue()) ) {
                    final List<PortletModeType> modeList= supports.getPortletModes();
                    final Iterator<PortletModeType> iterator1 = modeList.iterator();
                    PortletModeType ptype = null;

                    while (iterator1.hasNext()) {
                        ptype = iterator1.next();
                        // Declared modes are lower-cased before comparison, so "EDIT" in the
                        // descriptor matches "edit".
                        String mode = ptype.getValue().toLowerCase();
                        if (mode != null) {
                            if (mode.equals(portletMode.toString())){
                                supportedMode = true;
                                break;
                            }
                        }
                    }
                    // Stops after the first matching MIME type, whether or not the mode was found
                    // there.
                    break;
                } // mimetype supported by Portlet
            }
            if (supportedMode) {
                m_requiredPortletMode = portletMode;
            } else {
                throw new PortletModeException(PortalSystem.localizeMessage(Framework.class, "POP.007.0056", new String[] {portletMode.toString()}, true), portletMode);
            }
        }
    }
    

    /**
     * Resets the portlet container state from parameters.
     *
     * Only state that is not yet set is taken from the parameters.
     * @throws PortalException
     * @throws WindowStateException
     * @throws PortletModeException
     */

    protected void resetStateFromParameters() throws PortalException, PortletModeException, WindowStateException {
        String value;
        // Layout and method are always read when unset, even if the parameter is absent, leaving
        // them null.
        if (this.m_pcaLayout == null) {
            value = this._getParameter("pca_l");
            setPortletLayout(value);
        }
        if (this.m_pcaMethod == null) {
            value = this._getParameter("pca_m");
            setPortletMethod(value);
        }
        // Mode, state, target action and target view only take a parameter value that is present
        // and are never overwritten once set.
        if ((value = this._getParameter("wmp_pm")) != null) {
            if (this.m_requiredPortletMode == null) {
                // An unsupported mode throws here and ends the reset, so the later state and
                // targets are not read.
                this.setPortletMode(new PortletMode(value));
            }
        }
        if ((value = this._getParameter("wmp_ws")) != null) {
            if (this.m_requiredWindowState == null) {
                this.setWindowState(new WindowState(value));
            }
        }
        if ((value = this._getParameter("wmp_ta")) != null) {
            if (this.m_targetAction == null) {
                setTargetAction(value);
            }
        }
        if ((value = this._getParameter("wmp_tv")) != null) {
            if (this.m_targetView == null) {
                setTargetView(value);
            }
        }
    } // resetStateFromParameters
    
    /**
     * Multi-valued String[] parameters yield null, so only single-valued parameters drive the
     * state.
     */
    protected String _getParameter(String name) {
        Object value = this.getParameter(name);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    /**
     * Adds the parameter, name and value pair, to the portlet URL. Any parameter
     * set by this method will be added to the portlet URL as a public request
     * parameter. To get that public request parameters value the method
     * Portlet.getParameter() is used.
     * <p>
     * If there is already a parameter stored with the same name, the old
     * value is replaced by the new value. If the value is null a
     * IllegalArgumentException is thrown.
     * @param name the parameter name
     * @param value the parameter values
     */
    public void setParameter(String name, String value) {
        if(name == null) {
          throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0058", null, true));
         }
        // A null value is rejected; an empty string is accepted.
        if(value == null) {
          throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0059", null, true));
        }
        this.m_parameters.put(name, value);

    }

    /**
     * Adds the parameter, name and array of values pair, to
     * the portlet URL. Any parameter set by this method will
     * be added to the portlet URL as a public request
     * parameter. To get that public request parameters values the method
     * Portlet.getParameterValues() is used.
     * <p>
     * If there is already a parameter stored with the same name, the old
     * values are replaced by the new values. If the values are null a
     * IllegalArgumentException is thrown.
     * @param name the parameter name
     * @param values the parameter values
     */
    public void setParameter(String name, String[] values){
        if(name == null) {
          throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0058", null, true));
        }
        if(values == null) {
          throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0059", null, true));
        }
        this.m_parameters.put(name, values);
    }

    /**
     * Sets the public parameters for the portlet URL.  The parameter map
     * is a Map of type java.util.Map.  It consists of parameter names
     * as the keys ( String type) and the parameter values stored as
     * a String or String[]. Setting the public parameters for
     * the portlet URL means replacing all previously set parameters.
     * <p>
     * If there parameters are null a IllegalArgumentException is thrown.
     * <p>
     * If the keys or values of the parameter map are not of the expected
     * object type an IllegalArgumentException is thrown.
     * <p>
     * The given map is copied.
     * @param parameters the parameter Map for this portlet URL.
     */
    @SuppressWarnings("rawtypes")
    public void setParameters(Map parameters) {
        if(parameters == null) {
          throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0044", null, true));

        }
        if(parameters.containsKey(null)) {
          throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0045", null, true));
        }
        final Set<?> keys = parameters.keySet();
        Iterator<?> iter = keys.iterator();
        while(iter.hasNext()) {
            if(!(iter.next() instanceof String))
                throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0046", null, true));
        }
        final Collection<?> values = parameters.values();
        iter = values.iterator();
        while(iter.hasNext()) {
            final Object value = iter.next();
            // Null values are allowed in the map, unlike setParameter.
            if(value != null && !(value instanceof String[]) && !(value instanceof String)) {
                throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class, "POP.007.0057", null, true));
            }
        }
        // Replaces the map with a copy, so later changes to the caller's map do not show up in
        // this URL, and the unencoded parameters are kept.
        this.m_parameters = new HashMap<String, Object>(parameters);
       
        try {
			// State errors only produce a warning, so the parameters stay set even when a mode or
			// state from them is rejected.
			resetStateFromParameters();
		} catch (Exception e) {
			logger.warn(e.getMessage(),e);
		}
    }
    
    /**
     * Does nothing in this implementation.
     */
    public void setParameter(String portletId, String key, String value, boolean encode) {
    	
    }
    /**
     * Does nothing in this implementation.
     */
    public void setParameter(String portletId, String key, String[] value, boolean encode) {
    	
    	
    }
    
    public void removeGlobalParameter(String key) {
		// "sh" is passed as the portlet argument, which removeParameter(String, String) ignores.
		removeParameter("sh", key);
	}
    public void setGlobalParameter(String key, String value) {
		// The four-argument setParameter is a no-op here, so global parameters are dropped unless
		// a subclass overrides it.
		setParameter("sh",key,value,true);
	}
    public List<String> getPortlets() {
		return Collections.emptyList();
	}

	/**
     * Returns the value of the specified parameter in the portlet URL,
     * a String or a String array.
     * @param name the parameter name
     */
    public Object getParameter(String name){
     return  m_parameters.get(name);

    }

    /**
     * Sets whether this URL is secure.
     * @param secured - if true, URL's secure flag will be set to true, using secure protocol
     */

    public void setSecure(boolean secured) throws PortletSecurityException {

        // Only records the flag; m_setSecureCalled distinguishes an explicit false from never
        // having been set.
        m_isSecure = secured;
        m_setSecureCalled = true;


    }

    /**
     * Returns a string representation of the portlet URL.
     * <br>
     * The returned string reflects the current state of the portlet URL.
     * Inheriting implementation may add prefixes and namespacing to make
     * it a valid URL to call.
     * @return the portlet URL string
     */
    public String toString() { 
        // Delegates to the subclass rendering with the reserved argument 0.
        return this.toString( 0 );
    }

    /**
     * Get the namespace of the portlet specified, The returned string
     * can be used as the namespace (prefix) for the url parameters or names,
     * to distinguish the parameter of one portlet from another.
     * 
     * @param handle - The handle of the portlet for which the namespace is requested
     * @return String  the namespace; default is null
     */
    public String getPortletNamespace(String handle) throws Exception{
        return null;
    }
    
    
    /**
     * Returns a string representation of the PortletURL.
     * @param reserved
     *          Reserved for internal usage
     * @return  string representation of the PortletURL
     */
    public abstract String toString(int reserved);
    
  
    /**
     * Combines two sections of a URL by making sure that only one
     * separating slash is present between the two parts.  If part1
     * doesn't end with a slash and part2 doesn't begin with a slash,
     * then a slash is inserted as part of the output string.  If both
     * part1 and part2 have a slash, then the returned value only has
     * one slash.
     *
     * @param part1 the starting section of the URL
     * @param part2 the ending section of the URL
     * 
     * @return the complete URL section with a slash separator
     */
    protected StringBuffer appendURLSegment(StringBuffer part1, String part2) {
        boolean part1HasTrailing = false;
        boolean part2HasLeading = false;
        if (part1 != null) {
            if (part1.length() > 0) {
                char lastChar = part1.charAt(part1.length()-1);
                // Backslash counts as a separator alongside the forward slash.
                if (lastChar == '\\' || lastChar == '/')
                    part1HasTrailing = true;
                if (part2 != null && part2.length() > 0) {
                    char firstChar = part2.charAt(0);
                    if (firstChar == '\\' || firstChar == '/')
                        part2HasLeading = true;
                }
                // With exactly one side having a separator, both parts are joined as given; "a/" +
                // "/b" gives "a/b", "a" + "b" gives "a/b".
                if (!part1HasTrailing && !part2HasLeading)
                    part1.append('/');
                else if (part1HasTrailing && part2HasLeading)
                    part2 = part2.substring(1);
            }
            // An empty part1 gets part2 appended unchanged; a null part1 is returned as null and a
            // null part2 appends "null".
            part1.append(part2);
        }
        return part1;
    }


    /**
     * Sets the string value for the base request URL for this portlet
     * URL.
     * A URL without a scheme is prefixed with the server URL and, unless it
     * already starts with it, the servlet path.
     * @param baseURL the base request URL
     */
    public void setBaseURL(String baseURL) throws PortalException {
        if (baseURL != null) {
            StringBuffer combinedURL = null;
            String serverURL = this.getServerURL();
            String servletPath = this.getServletPath();
            
            // see if there is a scheme in the left-hand side
            if (!RE_URL_SCHEME.matcher(baseURL).find()) {
                // build new URI from what we have
                combinedURL = new StringBuffer(256);
                // With an empty server URL the result starts at "/", giving a path relative to the
                // server root.
                combinedURL.append((serverURL.length() > 0) ? serverURL : "/");
                // The servlet path is added only when baseURL does not already start with it,
                // avoiding "/ctx/ctx/...".
                if (servletPath.length() > 0 && !baseURL.startsWith(servletPath)) {
                    combinedURL = this.appendURLSegment(combinedURL, servletPath);
                }
            }
            
            // if we had to create a new URL, append to that, using last one
            // as the "right hand size" of the new one
            if (combinedURL != null) {
                combinedURL = this.appendURLSegment(combinedURL, baseURL);
                baseURL = combinedURL.toString();
            }
        }
        
        // A null baseURL is stored as null; a URL with a scheme is stored unchanged.
        this.m_baseUrl = baseURL;
    }
    
    protected String getServletPath() {
        // Looked up once from the cluster provider and cached.
        if (m_servletPath == null) {
            IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
            m_servletPath = cp.getContextPath();
        }
        return m_servletPath;
    }
    
    protected String getServerURL() {
        if (m_serverUrl == null) {
            // No server URL is ever configured here, so it is always empty and links start at "/".
            m_serverUrl = "";
        }
        return m_serverUrl;        
    }


    /**
     * return the base URL
     * @return String a String holding the url
     */
    public String getBaseURL(){
        return m_baseUrl;
    }

    /**
     * Specifies the portlet application (portlet controller)'s logical
     * portlet method to be called in the subsequent portlet action request
     * target by this portlet URL.
     * 
     */
    public void setPortletMethod(String portleturl ) throws PortalException{

      this.m_pcaMethod  = portleturl;

    }
    
    /**
     * Sets the next target (action) that the rendering of the portlet will be done for
     * 
     * @param targetAction
     */
    public void setTargetAction(String targetAction) throws PortalException {
        this.m_targetAction = targetAction;
    }
    
    /**
     * Sets the target view (JSP page/action) to be invoked when rendering the portlet
     * 
     * @param targetView
     * @throws PortalException
     */
    public void setTargetView(String targetView) throws PortalException {
        this.m_targetView = targetView;
    }
    

    /**
     * Specifies the portlet application (portlet controller)'s logical
     * portlet layout (view) to be render in the subsequent portlet action request
     * target by this portlet URL.
     * 
     */
    public void setPortletLayout(String layout ) throws PortalException{
    
          this.m_pcaLayout  = layout;
    
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.portlet.IPortletURL#clearParameters()
     */
    public void clearParameters() {
    	this.m_parameters.clear();
    	this.m_unencodedParameters.clear();
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.portlet.IPortletURL#removeParameter(java.lang.String)
     */
    public void removeParameter(String key) {
    	this.m_parameters.remove(key);
    	this.m_unencodedParameters.remove(key);
    }
    
    /**
     * The portlet argument is ignored; the key is removed from both maps.
     */
    public void removeParameter(String portlet, String key) {
    	removeParameter(key);
    }
    
    public void setParameter(String key, String value, boolean encode){
    	// Encoded parameters go through the validating setter; unencoded ones are stored without
    	// null checks.
    	if (encode)
    		setParameter(key,value);
    	else
    		this.m_unencodedParameters.put(key, value);
    }
    public void setParameter(String key, String[] value, boolean encode){
    	if (encode)
    		setParameter(key,value);
    	else
    		this.m_unencodedParameters.put(key, value);    	
    }
    
    /* (non-Javadoc)
     * @see com.talrero.caf.portlet.IPortletURL#addPortletURL(java.lang.String)
     */
    public com.talrero.caf.portlet.IPortletURL addPortletURL(String portletName) throws Exception {
    	// A name that acquireURI cannot resolve gives null rather than an exception.
    	IURI uri = PortalSystem.getPortalSystem().acquireURI(portletName);
    	if (uri!=null){
    		return addPortletURL(uri);
    	}
    	return null;
    }    
    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.portlet.IPortletURL#addPortletURL(com.talrero.portal.system.IURI)
     */
    public IPortletURL addPortletURL(IURI anotherPortlet) throws PortalException {
    	// Always null in this implementation.
    	return null;
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.portlet.IPortletURL#setPortlet(java.lang.String)
     */
    public void setPortlet(String portlet) throws PortalException {
        IURI oldPortlet = this.m_portlet;
        m_portlet = PortalSystem.getPortalSystem().acquireURI(portlet);
        // An unresolvable portlet throws after m_portlet has already been set to null.
        if (m_portlet == null)
        	throw new PortalException(Framework.class, "POP.007.0075", new Object[] {portlet});
        // Switching portlets drops all parameters and state, because they belonged to the previous
        // portlet; setting the same portlet again keeps them.
        if (!m_portlet.equals(oldPortlet)) {
        	clearParameters();
        	m_requiredPortletMode = null;
        	m_requiredWindowState = null;
        	m_pcaLayout = null;
        	m_pcaMethod = null;
        	m_targetAction = null;
        	m_targetView = null;
        } 	
    }
    
    /**
     * Sets whether the generated URLs will include the AXSRFT token parameter.
     * <p>Default is true.
     */
    public void setAXSRFT(boolean axsrft) {
        this.m_axsrft = axsrft;
    }
    
    /**
     * Clears the URL's parameters and state back to default.
     */
    public void clearState() {
    	// Same reset as on a portlet change, but the portlet, base URL and security flags are
    	// kept.
    	clearParameters();
    	m_requiredPortletMode = null;
    	m_requiredWindowState = null;
    	m_pcaLayout = null;
    	m_pcaMethod = null;
    	m_targetAction = null;
    	m_targetView = null;
    }
    
    // 
    // Internal Interface
    //

    /**
     * @return a Map of the parameters set within the url
     */

    public Map<String, Object> getParameters(){
        // Returns the live map, so callers can change the parameters without going through
        // validation.
        return m_parameters;
    }

    /**
     * @return a Map of the parameters set within the url that should not be encoded.
     */

    public Map<String, Object> getUnencodedParameters(){
        return m_unencodedParameters;
    }

    /**
     * @return String the current logical portlet method
     */
    public String getPortletMethod(){
        return m_pcaMethod;
    }

    /**
     * @return String the current logical portlet layout
     */
    public String getPortletLayout(){
        return m_pcaLayout;
    }


    /**
     * @return PortletMode the current protlet mode
     */
    public PortletMode getRequiredPortletMode(){
        return m_requiredPortletMode;
    }

    /**
     * @return WindowState the current window state
     */
    public WindowState getRequiredWindowState(){
        return m_requiredWindowState;
    }
    
    /**
     * Returns the next target action to be performed when rendering the portlet
     * 
     * @return the target action
     */
    public String getTargetAction() {
        return m_targetAction;
    }
    
    /**
     * Returns the next view (JSP) to be invoked when rendering the portlet
     * 
     * @return the target view
     */
    public String getTargetView() {
        return m_targetView;
    }
    
    public boolean isAxsrft() {
        return m_axsrft;
    }
}
