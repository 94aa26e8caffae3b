package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.install.ITaskAppRuntimeConfig;
import com.talrero.portal.webapp.jetty7.WebApplicationInstallService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Install Service IS class configures the WebApplication
 * 
 */
public class WebApplicationInstallServiceIS extends WebApplicationInstallService implements
		ITaskAppRuntimeConfig {
	// servlet contexts keyed by web application name
	protected Map<String, ServletContext> dummyServlets = new HashMap<>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talrero.portal.service.install.ITaskAppRuntimeConfig#
	 * registerRuntimeConfigComponentTE(java.lang.String)
	 */
	@Override
	public void registerRuntimeConfigComponentTE(String bundledAppName)
			throws PortalException {
		// The runtime config component URI is the app name with a leading "/". For example,
		// "myApp" becomes "/myApp"; unregister must build it the same way so the two match.
		String rcdUri = new StringBuilder().append("/").append(bundledAppName)
				.toString();
		registerRuntimeConfigComponent(rcdUri);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talrero.portal.service.install.ITaskAppRuntimeConfig#
	 * unregisterRuntimeConfigComponentTE(java.lang.String)
	 */
	@Override
	public void unregisterRuntimeConfigComponentTE(String bundledAppName)
			throws PortalException {
		String rcdUri = new StringBuilder().append("/").append(bundledAppName)
				.toString();
		unregisterRuntimeConfigComponent(rcdUri);
	}

	/**
	 * get the stored servletcontext for a web application
	 * @param webAppName
	 * @return the servletcontext, or null if none is stored
	 */
	public ServletContext getServletContext(String webAppName) {
		// This is a plain HashMap with no synchronization, so concurrent use from several threads
		// needs outside locking. A name that was never stored returns null.
		return dummyServlets.get(webAppName);
	}


	/**
	 * store the servletcontext for a web application
	 * @param webAppName
	 * @param sc
	 */
	public void setServletContext(String webAppName, ServletContext sc) {
		// Storing a context under an existing name replaces the earlier one.
		dummyServlets.put(webAppName, sc);
	}
}
