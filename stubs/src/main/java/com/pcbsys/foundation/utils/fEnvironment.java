/*
 * Stand-in for com.pcbsys.foundation.utils.fEnvironment of the UM messaging client, which no public
 * registry serves. It copies the client's environment settings (already placed in system properties
 * by the caller) into the JVM's standard proxy and SSL properties.
 */
package com.pcbsys.foundation.utils;

public class fEnvironment
{
	/**
	 * HPROXY is "host:port" and HAUTH is "user:password"; both apply to http and https.
	 */
	public static void setProxyEnvironments()
	{
		String proxy = System.getProperty("HPROXY");
		if (proxy != null && proxy.trim().length() > 0)
		{
			proxy = proxy.trim();
			int colon = proxy.lastIndexOf(':');
			String host = colon > 0 ? proxy.substring(0, colon) : proxy;
			String port = colon > 0 ? proxy.substring(colon + 1) : null;
			System.setProperty("http.proxyHost", host);
			System.setProperty("https.proxyHost", host);
			if (port != null && port.length() > 0)
			{
				System.setProperty("http.proxyPort", port);
				System.setProperty("https.proxyPort", port);
			}
		}

		String auth = System.getProperty("HAUTH");
		if (auth != null && auth.length() > 0)
		{
			int colon = auth.indexOf(':');
			System.setProperty("http.proxyUser", colon >= 0 ? auth.substring(0, colon) : auth);
			if (colon >= 0)
				System.setProperty("http.proxyPassword", auth.substring(colon + 1));
		}
	}

	/**
	 * CKEYSTORE/CKEYSTOREPASSWD name the client key store, CAKEYSTORE/CAKEYSTOREPASSWD the trust store.
	 */
	public static void setSSLEnvironments()
	{
		copyProperty("CKEYSTORE", "javax.net.ssl.keyStore");
		copyProperty("CKEYSTOREPASSWD", "javax.net.ssl.keyStorePassword");
		copyProperty("CAKEYSTORE", "javax.net.ssl.trustStore");
		copyProperty("CAKEYSTOREPASSWD", "javax.net.ssl.trustStorePassword");
	}

	private static void copyProperty(String from, String to)
	{
		String value = System.getProperty(from);
		if (value != null && value.length() > 0)
			System.setProperty(to, value);
	}
}
