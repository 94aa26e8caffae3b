package com.talrero.portal.webapp.config;

import java.util.Map;

/**
 * Configuration for a logical Portal app.
 */
public interface ICafPortletAppConfig
{	
	/**
	 * Get the logical <-> physical user attribute mappings.
	 * PRE: the apps's portlet.xml has been read and parsed; the returning list may be empty.
	 * 
	 * @return a unmodifiable map of ICafPortalAppUserAttribute objects.	 
	 */ 
	public Map<String,ICafPortalAppUserAttribute> getLogicalUserAttributeMappings();

	/**
	 * Gets the logical <-> physical user attribute mapping configuration for the specified
	 * named user logical attribute mapping
	 * 
	 * @param name The name of the logical user attribute mapping to provide configuration for.
	 * @return the configuration for the named mapping
	 */
	public ICafPortalAppUserAttribute getLogicalUserAttribute(String name);
	
	/**
	 * Gets config objects for all portlets in app.
	 * 
	 * @return configuration for all portlets in app.
	 */
	public Map<String,ICafPortletConfig> getCafPortletConfigs();
	
	/**
	 * Gets config for specific portlet in app.
	 * @param portletName The name of the portlet, which must map directly to a name in portlet.xml.
	 * 
	 * @return the portlet config or null if not found.
	 */
	public ICafPortletConfig getCafPortletConfig(String portletName);
}
