/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.login.helper;

import com.zallador.security.jaas.login.SagCredentials;

import java.util.Map;
import java.util.Properties;

/**
 * Keeps the options a login module was configured with and gives them as properties for each
 * login.
 */
public class LoginModuleConfigInitializer
{
	private final Properties m_properties = new Properties();

	public void initConfiguration(Map<String, ?> options)
	{
		m_properties.clear();
		if (options != null)
		{
			for (Map.Entry<String, ?> entry : options.entrySet())
			{
				if (entry.getKey() != null && entry.getValue() != null)
				{
					m_properties.put(entry.getKey(), entry.getValue().toString());
				}
			}
		}
	}

	/**
	 * A copy of the configured options; the credentials do not change them.
	 */
	public Properties initProperties(SagCredentials credentials)
	{
		Properties props = new Properties();
		props.putAll(m_properties);
		return props;
	}
}
