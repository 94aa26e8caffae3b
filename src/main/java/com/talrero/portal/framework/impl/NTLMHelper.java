package com.talrero.portal.framework.impl;

import com.talrero.portal.PortalException;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Configuration of the NTLMv2 filter: the Jespa properties are read from the properties file named
 * by the system property portal.ntlmv2.config (default config:/ntlmv2.properties). The
 * configuration is usable when the domain controller binding and the service account are set.
 */
public class NTLMHelper
{
	public static final String NTLMV2_CONFIG_PROPERTY = "portal.ntlmv2.config";
	public static final String NTLMV2_CONFIG_DEFAULT = "config:/ntlmv2.properties";

	/** Properties Jespa needs to reach the domain through its computer account. */
	protected static final String[] REQUIRED_PROPERTIES = {
		"jespa.bindstr", "jespa.service.acctname", "jespa.service.password" };

	private NTLMHelper()
	{
	}

	public static Map<String, String> getJespaProperties() throws PortalException
	{
		// The system property is read, and the file loaded again, on every call; nothing is
		// cached.
		String location = System.getProperty(NTLMV2_CONFIG_PROPERTY, NTLMV2_CONFIG_DEFAULT);
		try
		{
			Properties properties = FileUtil.loadPropertiesFile(location);
			Map<String, String> result = new HashMap<String, String>();
			for (String name : properties.stringPropertyNames())
				result.put(name, properties.getProperty(name).trim());
			return result;
		}
		catch (IOException e)
		{
			// A missing or unreadable file raises PortalException, so hasValidNTLMV2Configuration
			// throws instead of returning false.
			throw new PortalException(e);
		}
	}

	public static boolean hasValidNTLMV2Configuration() throws PortalException
	{
		Map<String, String> properties = getJespaProperties();
		for (String name : REQUIRED_PROPERTIES)
		{
			String value = properties.get(name);
			// Any missing or empty required property makes the configuration invalid.
			if (value == null || value.length() == 0)
				return false;
		}
		return true;
	}
}
