package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.caf.portlet.IPortletURL;
import com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletResponseData;
import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This class is the base class for the <code>Render Response <code>and the <code>Action Response</code> 
 */
public class PortletResponseImpl extends HttpServletResponseWrapper implements PortletResponse
{
   protected static final String ACTION_URL = "action";

   protected static final String RENDER_URL = "render";

   protected List<CustomWindowStateType> m_customWindowStates;

   protected IPortletResponseData m_portletResponseData;

   protected String m_portletAppName;

   protected Enumeration<WindowState> m_supportedWindowState;

   protected Collection<String> m_supportedContents;

   protected IURI m_portletWindow;

   protected IPortletRequestData m_portletRequestData;

   protected PortletType m_portletType;

   protected boolean m_isCurrentlySecured;

   protected String m_contentType;

   protected RestfulURLBuilder m_builder;

   /**
    * Constructs a new instance of the <code>PortletResponseImpl</code>.
    * 
    * @param httpServletResponse
    * the response used to write the response.
    */
   public PortletResponseImpl(HttpServletResponse httpServletResponse)
   {
      // The wrapped response is replaced again in init, so one instance can be reused across
      // requests.
      super(httpServletResponse);

   }

   /**
    * This method is called to initialize a portlet response object.
    * 
    * @param response
    * the response used to write the response.
    * @param portletResponseData
    * the helper class for the portlet response.
    * @param portletApplicationName
    * the name of the application to which this portlet belong.
    * @param customWindowStates
    * the custom window states defined in the portlet.xml
    * @param portletWindow
    * the URI of the window of this portlet.
    */
   public void init(HttpServletResponse response, IPortletResponseData portletResponseData,
      String portletApplicationName, List<CustomWindowStateType> customWindowStates,
      IURI portletWindow, IPortletRequestData PortletRequestData,
      PortletType portletDatas, boolean isCurrentlySecured,
      Collection<String> supportedContents,
      Enumeration<WindowState> supportedWindowState, RestfulURLBuilder builder)
   {
      // Swaps the wrapped response, which lets a pooled instance serve a new request.
      super.setResponse(response);
      m_portletResponseData = portletResponseData;
      m_portletAppName = portletApplicationName;
      m_customWindowStates = customWindowStates;
      m_portletWindow = portletWindow;
      m_portletRequestData = PortletRequestData;
      m_portletType = portletDatas;
      m_isCurrentlySecured = isCurrentlySecured;
      m_supportedContents = supportedContents;
      m_supportedWindowState = supportedWindowState;
      m_builder = builder;
   }

   /**
    * This method retrieve the portal response helper interface.
    * 
    * @return a <code>IPortletResponseData</code>
    */
   public IPortletResponseData getPortletResponseData()
   {
      return m_portletResponseData;
   }

   /**
    * This method adds a response property
    * 
    * @param key
    * the key of the property.
    * @param value
    * the value of the property.
    */
   public void addProperty(String key, String value)
   {
      m_portletResponseData.addProperty(key, value);
   }

   /**
    * This method sets a response property by adding it to the response data.
    * 
    * @param key
    * the key of the property.
    * @param value
    * the value of the property.
    */
   public void setProperty(String key, String value)
   {
      // Adds rather than replaces, so setProperty behaves exactly like addProperty here.
      m_portletResponseData.addProperty(key, value);
   }

   /**
    * This method returns the given path unchanged.
    * 
    * @param path
    * the path to encode.
    * @return the path.
    */
   public String encodeURL(String path)
   {
      // All three branches are empty, so every path comes back unchanged whatever its form.
      if (path.startsWith("/")) // local
      {
      } else if (path.startsWith("http://")) // external
      {
      } else // relative
      {
      }

      return path;
   }

   /**
    * release the response object into the pool.
    */
   public void release()
   {
      // Clears only these fields; the others keep the previous request's references until init is
      // called again.
      m_portletAppName = "";
      m_portletWindow = null;
      m_contentType = null;
   }

   public IPortletURL createPortletURL(String type, boolean actionResponse)
   {
      final IPortletURL url;
      // A factory on the request data takes priority; without one, a PortletURLImpl is built from
      // this response's state.
      if (m_portletRequestData.getPortletURLFactory() != null)
         url = m_portletRequestData.getPortletURLFactory().createPortletURL(type);
      else
      {
         url = new PortletURLImpl(type, m_portletRequestData.getContentType(), m_portletType
            .getSupports(), m_isCurrentlySecured, m_customWindowStates, m_supportedWindowState,
            m_builder, m_portletRequestData.getPortletWindow(), m_portletRequestData.getBaseURL());
         // URLs made for an action response start with no parameters, including those in the
         // builder's default group.
         if (actionResponse)
         {
            ((PortletURLImpl) url).clearParameters();
            ((PortletURLImpl) url).clearUrlBuilderParameters("");
         }
      }
      try
      {
         // Copies the current mode; if the URL rejects it, VIEW is tried, and if that also fails
         // the URL keeps whatever mode it had.
         url.setPortletMode(m_portletRequestData.getPortletMode());
      } catch (PortletModeException e)
      {
         try
         {
            url.setPortletMode(PortletMode.VIEW);
         } catch (PortletModeException ex)
         {

         }
      }
      try
      {
         // Same fallback as the mode: the current state first, then NORMAL, otherwise left
         // unchanged.
         url.setWindowState(m_portletRequestData.getWindowState());
      } catch (WindowStateException e)
      {
         try
         {
            url.setWindowState(WindowState.NORMAL);
         } catch (WindowStateException ex)
         {

         }

      }
      return url;
   }

}
