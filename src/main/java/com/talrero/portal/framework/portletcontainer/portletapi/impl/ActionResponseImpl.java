package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.portlet.IPortletURL;
import com.talrero.caf.portlet.IPortletURLBuilder;
import com.talrero.portal.framework.portletcontainer.IActionResponseData;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.schema.portletapp.PortletModeType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletResponse;

/**
 * Action response that records the next mode, state, render parameters or a redirect location.
 * Setting state, mode or parameters rules out a redirect, and a redirect rules out setting any of
 * them.
 */
public class ActionResponseImpl extends PortletResponseImpl implements ActionResponse, IPortletURLBuilder {

    private String m_location;
    private boolean m_sendRedirectAlreadyOccured = false;
    private boolean m_redirectionPossible = true;
    
    public ActionResponseImpl(HttpServletResponse httpServletResponse) {
        super(httpServletResponse);
    }
    
    /**
     * Resets the redirect flags so a pooled instance starts fresh. m_location is not cleared here.
     */
    public void release() {
    	super.release();
        m_redirectionPossible = true;
        m_sendRedirectAlreadyOccured = false;
    }    
    
//  ActionResponse
    
    /**
     * Sets the window state of the portlet.
     * After the action request has been processed, and during rendering,
     * the portlet will get this window state
     *
     * @param windowState
     *            the new window state of the portlet
     * @throws WindowStateException
     *             if the portlet cannot switch to the given window state
     * 
     * @see javax.portlet.PortletResponse
     */
    public void setWindowState(WindowState windowState) throws WindowStateException { 
        if (m_sendRedirectAlreadyOccured) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0052",null,true));
        }
        // a null window state is rejected with a WindowStateException
        if(windowState == null) {
            throw new WindowStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0055", null,true),windowState);
        }
        // With an empty enumeration the loop never matches, so any non-standard state ends in a
        // WindowStateException.
        if(!(windowState == WindowState.NORMAL)&&!(windowState == WindowState.MINIMIZED)&&!(windowState == WindowState.MAXIMIZED)){
            // no custom window states are available, so only the standard ones are accepted
            Enumeration<WindowState> e = java.util.Collections.<WindowState>emptyEnumeration();
            while (e.hasMoreElements()) {
                WindowState state = e.nextElement();
                if (state.toString().equals(windowState.toString())) {
                    ((IActionResponseData)super.getPortletResponseData()).setNextState(windowState);
                    m_redirectionPossible = false;
                    return;
                }
            }
            throw new WindowStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0054",new String[]{windowState.toString()},true),windowState);
        }else{
            ((IActionResponseData)super.getPortletResponseData()).setNextState(windowState);
            m_redirectionPossible = false;
        }
    }
    
    /**
     * Sets the portlet mode of the portlet.
     * After the action request has been processed, and during rendering,
     * the portlet will be in this mode
     *
     * @param portletMode
     *            the new mode of the portlet
     * @throws PortletModeException
     *             if the portlet cannot switch to the given mode
     * 
     * @see javax.portlet.PortletResponse
     */
    public void setPortletMode(PortletMode portletMode) throws PortletModeException { 
        if (m_sendRedirectAlreadyOccured) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0052",null,true));
        }
         
        if(portletMode == null) {
            throw new PortletModeException(PortalSystem.localizeMessage(Framework.class,"POP.007.0053",null,true),portletMode);
        }
        if(portletMode == PortletMode.VIEW){
            ((IActionResponseData)super.getPortletResponseData()).setNextMode(portletMode);
            m_redirectionPossible = false;
            return;
        }else{
            // Relies on m_portletType and the request's content type being set. A null content
            // type would throw NullPointerException here.
            List<SupportsType> supportsList = (m_portletType.getSupports());
            Iterator<SupportsType> iterator = supportsList.iterator();
            while(iterator.hasNext()){
                SupportsType supports = iterator.next();
                if( m_portletRequestData.getContentType().equals(supports.getMimeType().getValue())){
                    List<PortletModeType> modeList = supports.getPortletModes();
                    Iterator<PortletModeType> modeIterator = modeList.iterator();
                    while (modeIterator.hasNext()) {
                        // Declared mode names are lower-cased before being compared with the
                        // requested mode's string form.
                        String modeString = (modeIterator.next()).getValue().toLowerCase();
                        if (modeString != null && modeString.equals(portletMode.toString())) {
                            ((IActionResponseData)super.getPortletResponseData()).setNextMode(portletMode);
                            m_redirectionPossible = false;
                            return;
                        }
                    }
                }
            }
            throw new PortletModeException(PortalSystem.localizeMessage(Framework.class,"POP.007.0056",new String[]{portletMode.toString()},true),portletMode);
        }
    }

    /**
     * Forces the Render Request to contain the given
     * parameter map for the next Render Request.
     * <P>
     * This method <EM>completely</EM> overwrites the current render parameter map.
     * The previous render parameter settings are lost.
     * This means an empty map resets the render parameter map
     * meaning the subsequent Render Request will not contain any
     * render parameters.
     * To keep the existing render parameter map and change only some
     * parameters, the current render parameters can be retrieved using
     * the {@link PortletRequest#getParameterMap} method.
     *
     * @param parameters
     *            map containing paramernames and parametervalues
     *            for subsequent <CODE>RenderRequest</CODE>
     * @throws IllegalArgumentException
     *             if parameters is <CODE>null</CODE> or
     *             the parameter map keys are not {@link String}'s or
     *             the parameter map values are not {@link String} arrays.
     */
    public void setRenderParameters(Map parameters) {
      // All argument checks run before the redirect check, so an invalid map reports
      // IllegalArgumentException even after a redirect.
      if (parameters == null) {
            throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class,"POP.007.0044",null,true));
        }
        if (parameters.containsKey(null)) {
            throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class,"POP.007.0045",null,true));
        }      
        Set<?> keys = parameters.keySet();
        Iterator<?> iter = keys.iterator();
        while ( iter.hasNext() ) {
            Object currentKey = iter.next();
            if ((currentKey instanceof String) == false) {
                throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class,"POP.007.0046",null,true));
            }   
        }        
        Collection<?> values = parameters.values();
        Iterator<?> valueIter = values.iterator();
        while ( valueIter.hasNext() ) {
            Object currentValue = valueIter.next();
            if ((currentValue instanceof String[]) == false) {
                throw new IllegalArgumentException(PortalSystem.localizeMessage(Framework.class,"POP.007.0057",null,true));
            }   
        }      
        
        if (m_sendRedirectAlreadyOccured) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0052",null,true));
        }
        
        // From this point on, sendRedirect will throw.
        m_redirectionPossible = false;
        
        ((IActionResponseData)super.getPortletResponseData()).setRenderParameters(parameters);       
   }
    
    /**
     * Defines a render parameter value for the next Render Request.
     * <P>
     * This method sets one single render parameter of the current
     * render parameter map.
     *
     * @param name
     *            the key of the parameter
     * @param value
     *            the value of the parameter
     * @throws IllegalStateException
     *             if name or value is <CODE>null</CODE>
     */
    public void setRenderParameter(String name, String value) {
        
        if (name == null) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0058",null,true));
        }
        if (value == null) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0059",null,true));
        }
        if (m_sendRedirectAlreadyOccured) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0052",null,true));
        }
        
        m_redirectionPossible = false;
        
       ((IActionResponseData)super.getPortletResponseData()).setRenderParameter(name, value);
       }    
    
    /**
     * Defines render parameter values for the next Render Request.
     * <p>
     * This method sets the values of one render parameter of the current
     * render parameter map.
     *
     * @param name
     *            the key of the parameter
     * @param values
     *            the values of the parameter
     * @throws IllegalStateException
     *             if name or values is <CODE>null</CODE>
     */
    public void setRenderParameter(String name, String[] values) {
        
        if (name == null) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0058",null,true));
        }
        if (values == null) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0059",null,true));
        }
        if (m_sendRedirectAlreadyOccured) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0052",null,true));
        }
        
        m_redirectionPossible = false;
        
        ((IActionResponseData)super.getPortletResponseData()).setRenderParameters(name, values);
       }    
    
    /**
     * Redirects to the given location.
     * <P>
     * The location is only recorded here; after a redirect, the set methods
     * of this response throw an IllegalStateException.
     *
     * @param location
     *            the location to which the client has to redirect.
     * @exception IOException
     *            if the redirect fails
     * @exception IllegalStateException
     *            if window state, portlet mode or render parameters were already set,
     *            or the location is neither a path starting with "/" nor an
     *            http/https URL
     */
    public void sendRedirect(String location) throws IOException,IllegalArgumentException,IllegalStateException {
        // Rejected once state, mode or render parameters have been set.
        if (!m_redirectionPossible) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0060",null,true));
        }
        // A null location throws NullPointerException. Relative paths without a leading "/" are
        // rejected.
        if (!(location.startsWith("/")||location.startsWith("http://")||location.startsWith("https://"))) {
            throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class,"POP.007.0061",null,true));
        }
        // The location is only stored here. The caller reads it back through getLocation.
        m_sendRedirectAlreadyOccured = true;
        m_location = location;
    }
    
//  ActionResponseImpl
    
    public String getLocation() {
        return m_location;
    }
    
    public boolean isSendRedirectAlreadyOccured() {
        return m_sendRedirectAlreadyOccured;
    }

	/**
	 * creates an Action URL to be rendered in this portletResponse. The result
	 * is a PortletURL object that can be converted to a String by calling its
	 * toString() method
	 * 
	 * @return a portletURL object containing the name of the portlet and a URL
	 *         string
	 */

	public IPortletURL createActionURL() {
		IPortletURL portletURL = super.createPortletURL("action", true);
		FacesContext facesContext = FacesContext.getCurrentInstance();

		// During Ajax or partial Faces requests, the URL is retargeted to the portlet URI kept in
		// the session. Any failure is logged and the URL is returned unchanged.
		if (facesContext != null
				&& (facesContext.getPartialViewContext().isAjaxRequest() || Boolean
						.TRUE.equals(facesContext.getExternalContext()
						.getRequestMap().get("Is-Partial-Faces-Request")))) {
			try {
				String thisPortletURI = (String) FacesContext
						.getCurrentInstance().getExternalContext()
						.getSessionMap().get("portletURI");
				portletURL.setPortlet(thisPortletURI); 
			} catch (Exception e) {
				LogUtils.log(e);
			}
		}
		return portletURL;
	}

	/**
	 * creates an Render URL to be rendered in this portletResponse. The result
	 * is a PortletURL object that can be converted to a String by calling its
	 * toString() method
	 * 
	 * @return a portletURL object containing the name of the portlet and a URL
	 *         string
	 */

	public IPortletURL createRenderURL() {
		// Same retargeting rule as in createActionURL.
		IPortletURL portletURL = super.createPortletURL("render", true);
		FacesContext facesContext = FacesContext.getCurrentInstance();

		if (facesContext != null
				&& (facesContext.getPartialViewContext().isAjaxRequest() || Boolean
						.TRUE.equals((facesContext.getExternalContext()
								.getRequestMap().get("Is-Partial-Faces-Request"))))) {
			try {
				String thisPortletURI = (String) FacesContext
						.getCurrentInstance().getExternalContext()
						.getSessionMap().get("portletURI");
				portletURL.setPortlet(thisPortletURI);
			} catch (Exception e) {
				LogUtils.log(e);
			}

			return portletURL;
		}
		return portletURL;
	}
}
