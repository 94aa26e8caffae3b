package com.talrero.portal.webapp.config.impl;

import com.talrero.portal.webapp.config.ICafPortalAppUserAttribute;
import com.talrero.portal.webapp.config.ICafPortletAppConfig;
import com.talrero.portal.webapp.config.ICafPortletConfig;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Portlet application part of an application configuration: the logical user attribute mappings
 * and the per-portlet configurations. The maps are live; the config parser and the import fill
 * them.
 */
public class CafPortletAppConfig implements ICafPortletAppConfig, Serializable
{
	private static final long serialVersionUID = 3342916046620932875L;

	/**
	 * LinkedHashMap keeps entries in insertion order, so they come back in the order the parser or
	 * import added them.
	 */
	private Map<String, ICafPortalAppUserAttribute> fLogicalUserAttributeMappings = new LinkedHashMap<String, ICafPortalAppUserAttribute>();
	private Map<String, ICafPortletConfig> fCafPortletConfigs = new LinkedHashMap<String, ICafPortletConfig>();

	public CafPortletAppConfig()
	{
	}

	/**
	 * Returns the live map, not a copy; putting or removing entries changes this configuration.
	 */
	public Map<String, ICafPortalAppUserAttribute> getLogicalUserAttributeMappings()
	{
		return fLogicalUserAttributeMappings;
	}

	public ICafPortalAppUserAttribute getLogicalUserAttribute(String name)
	{
		// Null when no mapping has that name, as with Map.get.
		return fLogicalUserAttributeMappings.get(name);
	}

	public Map<String, ICafPortletConfig> getCafPortletConfigs()
	{
		return fCafPortletConfigs;
	}

	public ICafPortletConfig getCafPortletConfig(String portletName)
	{
		return fCafPortletConfigs.get(portletName);
	}
}
