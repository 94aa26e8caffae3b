/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity.api;

import java.net.URL;

/**
 * An identity provider: its URL (also its issuer name), how long issued tokens are valid, and its
 * signing key.
 */
public class IDPConfiguration
{
	private final URL m_identityURL;
	private final long m_tokenTimeout;
	private final KeyProvider m_keyProvider;

	/**
	 * @param tokenTimeout validity of issued tokens in milliseconds
	 */
	public IDPConfiguration(URL identityURL, long tokenTimeout, KeyProvider keyProvider)
	{
		m_identityURL = identityURL;
		m_tokenTimeout = tokenTimeout;
		m_keyProvider = keyProvider;
	}

	public URL getIdentityURL()
	{
		return m_identityURL;
	}

	public long getTokenTimeout()
	{
		return m_tokenTimeout;
	}

	public KeyProvider getKeyProvider()
	{
		return m_keyProvider;
	}
}
