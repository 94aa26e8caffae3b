/*
 * Holds the string names used as provider keys when web application components are set and
 * retrieved, so each side refers to a component through one shared constant.
 */
package com.talrero.portal.framework;

/**
 * Const names for this class to use as the provider names when set/get'ing components.
 * 
 * @exclude
 */
public interface IWebApplicationNames {
	/**
	 * Values are plain case-sensitive strings, and changing one changes the lookup key, so setting
	 * and getting code must use the same constant.
	 */
	public static final String PORTAL_SERVLET = "portalServlet";
	
	public static final String AUTH_MANAGER = "authManager";
	
	public static final String SESSION_MANAGER = "sessionManager";

	public static final String DISPATCH_MANAGER = "dispatchManager";

	public static final String PRES_MANAGER = "presManager";

	public static final String PROPERTY_EDITOR_MANAGER = "propertyEditorManager";

	public static final String ERROR_MANAGER = "errorManager";

	public static final String TELNET_MANAGER = "telnetManager";
	
	public static final String PORTLET_WEB_MANAGER = "portletWebManager";
	
	public static final String WEBAPP_RUNTIME_CONFIG_MANAGER = "webAppRuntimeConfigManager";	
}
