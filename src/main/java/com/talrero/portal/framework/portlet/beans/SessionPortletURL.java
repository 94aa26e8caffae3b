package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.portlet.WindowState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionPortletURL extends BaseLocalPortletURL
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    
    public SessionPortletURL(String type, String markup, List<SupportsType> supports, boolean isCurrentlySecured,
                       List<CustomWindowStateType> customWindowStates,
                       Enumeration<WindowState> supportedWindowState,
                       RestfulURLBuilder urlBuilder, IURI portlet)
    {
        super(type, markup, supports, isCurrentlySecured, customWindowStates, supportedWindowState, urlBuilder, portlet);
    }

    /**
     * Constructor includes a parent bean. This allows synchronization of properties such as portlet window state
     *
     * @param parentBean BaseLocalPortletURL
     */
    public SessionPortletURL(IURI portlet, BaseLocalPortletURL parentBean) throws PortalException
    {
        super(portlet, parentBean);
    }

    /**
     * Return portlet link
     *
     * @param outputType one of
     *                   TYPE_FULL 0
     *                   TYPE_EXTERN 1
     *                   TYPE_INTERN 2
     *
     * @see BaseLocalPortletURL#toString()
     *
     * @return String portlet url
     */

    @Override
	public String toString(int outputType)
    {
    	
    	// Return nothing if this object is a child
        if (m_parent != null)
        {
            // A child URL renders nothing; its parent produces the output.
            return "";
        }

        // External URL: return simple link
        if (outputType == 1)
        {
            // An external url is only the portlet link. The builder and its parameters are left
            // untouched.
            return getPortletLink();
        }

        // Allocate other portlet urls
        if (m_otherPortletUrls == null)
        {
            m_otherPortletUrls = new HashMap<>();
        }
        // Allow for other portlet URLS to change state prior to calculating
        // the hashcode.
        processOtherPortletUrls();

        // Add base URL to parameter map if not already there
        StringBuffer returnUrl = new StringBuffer(512);
        // The current parameters become part of returnUrl. For base "/portal" and parameters
        // "&a=b" the result is "/portal?a=b". For "/portal?x=1" it is "/portal?x=1&a=b".
        returnUrl.append(getBaseURL());

        String parameters = m_urlBuilder.toString(false);
        if (returnUrl.indexOf("?") < 0)
        {
            returnUrl.append("?");
        }
        if (parameters.length() > 0)
        {
            // Remove double amps or question marks
            if (returnUrl.charAt(returnUrl.length() - 1) == '&'
                    || returnUrl.charAt(returnUrl.length() - 1) == '?')
            {
                // Assumes the builder output starts with a separator and drops it after a trailing
                // '?' or '&'.
                parameters = parameters.substring(1);
            }
            returnUrl.append(parameters);
        }

        // Create new url builder
        try
        {
            // Replacing the builder makes toString stateful: the old parameters now live only
            // inside returnUrl. Calling it again wraps the controller parameters built here. If
            // construction throws, the previous builder is kept.
            m_urlBuilder = new RestfulURLBuilder(Collections.emptyMap());
        }
        catch (MalformedURLException mue)
        {

        }

	    	SessionPortletURL portletUrl = this;
	        String uri = "";
	        // Set stock parameters
	
	        m_urlBuilder.setParameterMap(uri, m_parameters);
	        m_urlBuilder.setParameter(uri, "method", "portletcontroller");
	
	        if (portletUrl.getPortletMethod() != null)
	        {
	            m_urlBuilder.setParameter(uri, "portletmethod", portletUrl.getPortletMethod());
	            // The anti-XSRF token is added only when a portlet method is set, and it is bound
	            // to the current request.
	            m_urlBuilder.setParameter(uri, "axsrft", AXSRFTVendingMachineFactory.getUnit().produceToken(PortalServlet.getCurrentRequest()));
	        }
	
	        if (portletUrl.getPortletLayout() != null)
	        {
	            m_urlBuilder.setParameter(uri, "portletlayout",
	                                        portletUrl.getPortletLayout());
	        }
	
	        // Portlet mode and window state are sent only when one is required.
	        if ( portletUrl.getRequiredPortletMode() != null )
	            m_urlBuilder.setParameter(uri, "wmp_pm", portletUrl.getRequiredPortletMode().toString());
	
	        if ( portletUrl.getRequiredWindowState() != null )
	            m_urlBuilder.setParameter(uri, "wmp_ws", portletUrl.getRequiredWindowState().toString());	

        	// Add return URL to parameter map
	        m_urlBuilder.setParameter(uri, "returnUrl", returnUrl.toString());	        

        // Return the appropriate returnUrl
        if (outputType == 0)
        {
	        // Add portlet URL to parameter Map
            StringBuffer linkBuffer = new StringBuffer(512);
            // The full url is the portlet link plus the controller parameters, using the same
            // separator rule as returnUrl.
            linkBuffer.append(getPortletLink());

            // Add base URL to parameter map if not already there
            parameters = m_urlBuilder.toString(false);
            if (linkBuffer.indexOf("?") < 0)
            {
                linkBuffer.append("?");
            }
            if (parameters.length() > 0)
            {
                // Remove double amps or question marks
                if (linkBuffer.charAt(linkBuffer.length() - 1) == '&'
                        || linkBuffer.charAt(linkBuffer.length() - 1) == '?')
                {
                    parameters = parameters.substring(1);
                }
                linkBuffer.append(parameters);
            }

            return linkBuffer.toString();

        }

        if (outputType == 2)
        {
            return m_urlBuilder.toString(true);
        }

        // Output types other than 0, 1 and 2 give an empty string, though the builder has already
        // been replaced.
        return "";
    }

    /**
     * Get portlet link
     *
     * @return String portlet simple URL (e.g. /portlet).
     */
    protected String getPortletLink()
    {
        String uri = null;
        
        try
        {
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        	IViewableMechanics vm = (IViewableMechanics)mm.getMechanics(m_portlet);
       
            // Prefers the hierarchical uri. If the lookup fails or returns null, the portlet's own
            // string form is used instead.
            uri = vm.getHierachicalUri(m_portlet);

        }
        catch (PortalException e)
        {
            logger.warn(e.getMessage(), e);
        }

        if ( uri == null )
            uri = m_portlet.toString();
        
        // The servlet path is prepended, e.g. "/portal" plus "/portlet".
        return getServletPath() + uri;
    }

}
