package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.framework.portletcontainer.IPortletWindow;
import com.talrero.portal.system.IURI;

import java.io.Serializable;

import javax.portlet.PortletPreferences;

/**
 * This class represents a portlet window.<br>
 * <p> Each Portlet instance has its related window object.<br>
 * A window object is characterized by : <br>
 * - a windowURI
 * - an application name
 * - a portlet name
 * - a portlet preference
 *
 */
public class PortletWindow implements Serializable, IPortletWindow
{
   /**
    * Fixed so serialized windows stay readable while the fields keep their layout.
    */
   private static final long serialVersionUID = 697331096775179279L;

   private IURI m_windowURI;

   private String m_portletAppName;

   private String m_portletName;

   /**
    * Being Serializable, this field serializes only if the preferences implementation is
    * serializable too.
    */
   private PortletPreferences m_portletPrefs;

   /**
    * Constructs a new instance of the <code>PortletWindow</code>.
    */
   public PortletWindow()
   {

   }

   /**
    * Constructs a new instance of the <code>PortletWindow</code>.
    * @param windowURI the URI of the portlet window.
    * @param portletApplicationName the name of the portlet application to which the <br>
    * portlet belong.
    * @param portletName the name of the portlet.
    * @param preferences the portlet preferences.
    */
   public PortletWindow(IURI windowURI, String portletApplicationName, String portletName,
      PortletPreferences preferences)
   {
      m_windowURI = windowURI;
      m_portletAppName = portletApplicationName;
      m_portletName = portletName;
      m_portletPrefs = preferences;
   }

   /**
    * Accessor to get the window URI.
    * @return the URI of this window.
    */
   public IURI getWindowURI()
   {
      return m_windowURI;
   }

   /**
    * Accessor to set the URI of this window.
    * @param windowURI the window URI.
    */
   public void setWindowURI(IURI windowURI)
   {
      m_windowURI = windowURI;
   }

   /**
    * Accessor to get the name of the portlet application to which this portlet belongs.
    * @return the name of the portlet application to which this portlet belongs.
    */
   public String getPortletAppName()
   {
      return m_portletAppName;
   }

   /**
    * Accessor to set the name of the portlet application to which this portlet belongs.
    * @param portletAppName the name of the portlet application.
    */
   public void setPortletAppName(String portletAppName)
   {
      m_portletAppName = portletAppName;
   }

   /**
    * Accessor to get the portlet name.
    * @return the portlet name.
    */
   public String getPortletName()
   {
      return m_portletName;
   }

   /**
    * Accessor to set the portlet name.
    * @param portletName the name of the portlet.
    */
   public void setPortletName(String portletName)
   {
      m_portletName = portletName;
   }

   /**
    * Accessor to get the portlet preferences.
    * @return the portlet preferences.
    */
   public PortletPreferences getPortletPrefs()
   {
      return m_portletPrefs;
   }

   /**
    * Accessor to set the portlet preferences.
    * @param portletPrefs the portlet preferences.
    */
   public void setPortletPrefs(PortletPreferences portletPrefs)
   {
      m_portletPrefs = portletPrefs;
   }

}
