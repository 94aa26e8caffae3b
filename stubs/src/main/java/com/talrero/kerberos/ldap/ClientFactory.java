/*
 * Stand-in for the Kerberos SASL support of the shared LDAP library, which has no Maven Central
 * artifact. It plugs GSSAPI (Kerberos) binds into the netscape LDAP SDK using the JDK SASL and
 * Krb5LoginModule implementations. Only what this tree calls is here.
 */
package com.talrero.kerberos.ldap;

import com.netscape.sasl.SaslClient;
import com.netscape.sasl.SaslClientFactory;
import com.netscape.sasl.SaslException;

import java.util.Hashtable;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

/**
 * SASL client factory found by the netscape LDAP SDK through the package
 * "com.talrero.kerberos.ldap"; it offers only the GSSAPI (Kerberos) mechanism.
 */
public class ClientFactory implements SaslClientFactory
{
	public SaslClient createSaslClient(String[] mechanisms, String authorizationId, String protocol, String serverName,
			Hashtable props, CallbackHandler cbh) throws SaslException
	{
		boolean offered = false;
		for (String mechanism : mechanisms)
		{
			offered |= KrbSaslClient.MECHANISM.equalsIgnoreCase(mechanism);
		}
		if (!offered)
		{
			return null;
		}
		try
		{
			KrbSaslClient client = new KrbSaslClient(cbh);
			client.init(authorizationId, protocol, serverName, props);
			return client;
		}
		catch (LoginException e)
		{
			throw new SaslException("Kerberos login failed: " + e.getMessage(), e);
		}
	}

	public String[] getMechanismNames()
	{
		return new String[] { KrbSaslClient.MECHANISM };
	}
}
