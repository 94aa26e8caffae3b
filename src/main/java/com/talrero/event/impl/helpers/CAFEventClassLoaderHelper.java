package com.talrero.event.impl.helpers;

import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.system.PortalSystem;

import javax.servlet.ServletContext;

/**
 * Static helpers that resolve a web app's classloader and servlet context through the portal's
 * portlet container.
 */
public class CAFEventClassLoaderHelper
{
   /*--------------------------------------------------------------------*\
   |  Methods
   \*--------------------------------------------------------------------*/
   
   /**
	* Gets the CAF classloader for a given webapp.
	* @param webAppID - the fully qualified ID of the web app
	* @return The CAF classloader associated with the given app
	*/
   public static ClassLoader getClassLoader(String webAppID)
   {
	  IWebApplication webapp =
		 PortalSystem.getComponentProvider(IWebApplication.class);
	  // Each lookup step returns null instead of throwing when the provider, container or
	  // application is absent.
	  if (webapp == null) return null;
	  IPortletContainer container = webapp.getPortletContainer();
	  if (container == null) return null;
	  IPortletApplication app = container.getPortletApplication(webAppID);
	  if (app == null) return null;
	  return app.getClassLoader();
   }
   
   public static ServletContext getServletContext(String webAppID)
   {
	  IWebApplication webapp =
		 PortalSystem.getComponentProvider(IWebApplication.class);
	  IPortletContainer container = webapp.getPortletContainer();
	  // The ID is prefixed with a slash so it can pass through the URI fixer, then the slash is
	  // stripped again; unlike getClassLoader, no step here checks for null.
	  webAppID = PortalSystem.fixClientSideURI("/" + webAppID).substring(1);
	  IPortletApplication app = container.getPortletApplication(webAppID);
	  return app.getServletContext();
   }
}
