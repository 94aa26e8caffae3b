package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.BaseLocalPortletURL;
import com.talrero.portal.framework.portlet.beans.rest.NewRestfulPortletURL;
import com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.SupportsType;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.portlet.WindowState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the implementation of a portlet URL.<br>
 * 
 */
public class PortletURLImpl extends NewRestfulPortletURL
{
   private Logger logger = LoggerFactory.getLogger(this.getClass());

   /**
    * This constructor inits the URL with the given parameters.
    * 
    * @param type
    * a string representing the type of the URL (action or render)
    * @param markup
    * @param supports
    * @param isCurrentlySecured
    * @param customWindowStates
    * @param supportedWindowState
    * @param urlBuilder
    * @param portlet
    * @param baseUrl
    */
   @SuppressWarnings("deprecation")
   public PortletURLImpl(String type, String markup, List<SupportsType> supports,
      boolean isCurrentlySecured, List<CustomWindowStateType> customWindowStates,
      Enumeration<WindowState> supportedWindowState, RestfulURLBuilder urlBuilder, IURI portlet,
      String baseUrl)
   {
      super(type, markup, supports, isCurrentlySecured, customWindowStates, supportedWindowState,
         urlBuilder, portlet);
      try
      {
         // Parse failures are only logged, so the URL is still built with whatever state the base
         // class set.
         setBaseURL(baseUrl);
      }
      catch (PortalException e)
      {
         logger.error(e.getMessage(), e);
      }
   }
   /**
    * 
    * @param portlet
    * @param parent
    * @throws PortalException
    */
   @SuppressWarnings("deprecation")
   public PortletURLImpl(IURI portlet, BaseLocalPortletURL parent) throws PortalException
   {
      super(portlet, parent);
   }

   public void setBaseURL(String url) throws PortalException
   {
      super.setBaseURL(url);

      // Retrieve the URI for the current portlet from the request parameters  and set the m_portlet
      final String targetComponent = m_urlBuilder.getParameter("", "wmp_tc");
      if (targetComponent != null)
      {
      	m_portlet=PortalSystem.getPortalSystem().acquireURI(RestfulURLBuilder.decodeURI(targetComponent));
      }
      // Copies the builder's default-group parameters into the URL as a new map.
      setParameters(new HashMap<>(m_urlBuilder.getParameterMap("")));
   }
   
   /**
    * Gets the portlet namespace for the protlet specified. If the portlet is current then no portlet namespace is needed.
    */
   @Override
   public String getPortletNamespace(String portletName) throws Exception
   {
	   //if portlet is empty return no namespace
	   if(StringTools.isEmpty(portletName))
		   return "";
	   //if it is the current m_portlet, parameters are relative to it and need no namespace
	   if(m_portlet.equals(PortalSystem.getPortalSystem().acquireURI(portletName)))
		   return "";
	   else
		   //otherwise get the namespace attribute of the portlet for parameters
		   return super.getPortletNamespace(portletName);
   }
   

   @Override
   public String toString(int mode)
   {
	   // Bail on unsupported URL types
	   if ((mode != 0) && (mode != 1))
		   return "";
	   	// Saved so the finally block can restore it; toString must not change the URL.
	   	final IURI portlet = m_portlet;
	   	
	   	try
	   	{
	   		// Puts the portlet in the params list   
	   		final String targetComponent = RestfulURLBuilder.encodeUri(m_portlet);
	   		// The target portlet and URL type travel as parameters because the path carries no
	   		// portlet.
	   		setParameter("wmp_tc", targetComponent);
	   		setParameter("wmp_rt", m_type);
	   		
	   		// No portlet in the URL path; the target component parameter carries it
	   		m_portlet= new URI("");
	   		// Drops the parameter groups of both the empty and the real portlet, so only the flat
	   		// parameters are written out.
	   		m_urlBuilder.removeParamGroup(m_portlet.toString());
	   		m_urlBuilder.removeParamGroup(portlet.toString());
	   		// Both accepted modes render through mode 0.
	   		return super.toString(0);
	   	}
	   	finally
	   	{
	   		m_portlet=portlet;
	   	}
   }
}
