/*
 * Stand-in for the Kerberos SASL support of the shared LDAP library, which has no Maven Central
 * artifact. It plugs GSSAPI (Kerberos) binds into the netscape LDAP SDK using the JDK SASL and
 * Krb5LoginModule implementations. Only what this tree calls is here.
 */
package com.talrero.kerberos.ldap;

import com.netscape.sasl.SaslClient;
import com.netscape.sasl.SaslException;
import com.zallador.security.jaas.login.SagCallbackHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Logs in to Kerberos when created and then acts as a GSSAPI SASL client of the netscape LDAP
 * SDK, running every step as the logged-in subject. With a SagCallbackHandler the configured
 * principal and password are used; any other handler means the ticket cache is used.
 */
public class KrbSaslClient implements SaslClient
{
	public static final String MECHANISM = "GSSAPI";

	private static final String LOGIN_ENTRY = "com.talrero.kerberos.ldap";

	private final Subject m_subject;
	private javax.security.sasl.SaslClient m_client;

	public KrbSaslClient(CallbackHandler callbackHandler) throws LoginException
	{
		final boolean useTicketCache = !(callbackHandler instanceof SagCallbackHandler);
		Configuration config = new Configuration()
		{
			public AppConfigurationEntry[] getAppConfigurationEntry(String name)
			{
				Map<String, String> options = new HashMap<String, String>();
				options.put("useTicketCache", String.valueOf(useTicketCache));
				options.put("doNotPrompt", String.valueOf(useTicketCache));
				options.put("refreshKrb5Config", "true");
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		LoginContext lc = new LoginContext(LOGIN_ENTRY, new Subject(), callbackHandler, config);
		lc.login();
		m_subject = lc.getSubject();
	}

	public Subject getSubj()
	{
		return m_subject;
	}

	/**
	 * Creates the JDK GSSAPI client for the LDAP service on the given server.
	 */
	void init(final String authorizationId, final String protocol, final String serverName, final Hashtable<?, ?> props)
			throws SaslException
	{
		m_client = run(new PrivilegedExceptionAction<javax.security.sasl.SaslClient>()
		{
			public javax.security.sasl.SaslClient run() throws Exception
			{
				Map<String, Object> saslProps = new HashMap<String, Object>();
				if (props != null)
				{
					for (Map.Entry<?, ?> entry : props.entrySet())
					{
						saslProps.put(String.valueOf(entry.getKey()), entry.getValue());
					}
				}
				return javax.security.sasl.Sasl.createSaslClient(new String[] { MECHANISM }, authorizationId, protocol,
						serverName, saslProps, null);
			}
		});
		if (m_client == null)
		{
			throw new SaslException("No " + MECHANISM + " SASL client available");
		}
	}

	public byte[] createInitialResponse() throws SaslException
	{
		return m_client.hasInitialResponse() ? evaluateChallenge(new byte[0]) : null;
	}

	public byte[] evaluateChallenge(final byte[] challenge) throws SaslException
	{
		return run(new PrivilegedExceptionAction<byte[]>()
		{
			public byte[] run() throws Exception
			{
				return m_client.evaluateChallenge(challenge == null ? new byte[0] : challenge);
			}
		});
	}

	public boolean isComplete()
	{
		return m_client != null && m_client.isComplete();
	}

	public String getMechanismName()
	{
		return MECHANISM;
	}

	/**
	 * Only authentication is negotiated, so the streams are not wrapped.
	 */
	public InputStream getInputStream(InputStream in) throws IOException
	{
		return in;
	}

	public OutputStream getOutputStream(OutputStream out) throws IOException
	{
		return out;
	}

	private <T> T run(PrivilegedExceptionAction<T> action) throws SaslException
	{
		try
		{
			return Subject.doAs(m_subject, action);
		}
		catch (PrivilegedActionException e)
		{
			throw new SaslException(e.getException().getMessage(), e.getException());
		}
	}
}
