package com.talrero.portal.webapp.config.impl;

import com.talrero.portal.webapp.config.ICafWebAppConfig;
import com.talrero.portal.webapp.config.TypedValue;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Web application part of an application configuration: context parameters, env-entries,
 * resource references and logical role mappings. The maps are live; the config parser and the
 * import fill them.
 */
public class CafWebAppConfig implements ICafWebAppConfig, Serializable
{
	private static final long serialVersionUID = -1195306520493671934L;

	/**
	 * All five maps are LinkedHashMaps, so entries iterate in the order they were added.
	 */
	private Map<String, String> fContextParams = new LinkedHashMap<String, String>();
	private Map<String, TypedValue> fEnvEntries = new LinkedHashMap<String, TypedValue>();
	private Map<String, TypedValue> fResourceRefMappings = new LinkedHashMap<String, TypedValue>();
	private Map<String, TypedValue> fResourceEnvRefMappings = new LinkedHashMap<String, TypedValue>();
	private Map<String, String> fLogicalRoleMappings = new LinkedHashMap<String, String>();

	/**
	 * Starts with five empty maps; the fields are never reassigned, so no getter returns null.
	 */
	public CafWebAppConfig()
	{
	}

	/**
	 * Each getter returns the live map; writing to it changes this configuration.
	 */
	public Map<String, String> getContextParams()
	{
		return fContextParams;
	}

	public Map<String, TypedValue> getEnvEntries()
	{
		return fEnvEntries;
	}

	public Map<String, TypedValue> getResourceRefMappings()
	{
		return fResourceRefMappings;
	}

	public Map<String, TypedValue> getResourceEnvRefMappings()
	{
		return fResourceEnvRefMappings;
	}

	public Map<String, String> getLogicalRoleMappings()
	{
		return fLogicalRoleMappings;
	}
}
