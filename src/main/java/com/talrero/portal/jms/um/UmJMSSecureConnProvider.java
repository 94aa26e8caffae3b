package com.talrero.portal.jms.um;

import com.talrero.portal.system.init.InitializationException;

import java.util.Hashtable;

import javax.naming.Context;

/**
 * messaging provider for realms reached over SSL (nsps/nhps). The JNDI connection to the
 * realm uses the "ssl" security protocol; the client key and trust stores come from CKEYSTORE and
 * CAKEYSTORE (with their passwords), which UmJMSClient copies into the JSSE system properties.
 */
public class UmJMSSecureConnProvider extends UmJMSConnProvider
{
	public UmJMSSecureConnProvider() throws InitializationException
	{
		super();
	}

	@Override
	protected Hashtable<String, String> createEnvironmentProperties(String umRealmName)
	{
		Hashtable<String, String> env = super.createEnvironmentProperties(umRealmName);
		// This is added to the base environment, so every other realm setting is kept. A missing
		// store property only gives a warning, and the context is still created.
		env.put(Context.SECURITY_PROTOCOL, "ssl");
		if (System.getProperty("CKEYSTORE") == null || System.getProperty("CAKEYSTORE") == null)
			logger.warn("Secure realm " + umRealmName + ": CKEYSTORE and CAKEYSTORE should name the client key and trust stores");
		return env;
	}
}
