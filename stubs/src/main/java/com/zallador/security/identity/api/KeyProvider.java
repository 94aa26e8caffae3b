/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The signing key of an identity provider: an alias in a keystore. The keystore is read when the
 * key is first needed.
 */
public class KeyProvider
{
	private final URL m_keyStoreURL;
	private final char[] m_keyStorePassword;
	private final String m_keyStoreType;
	private final String m_alias;
	private final char[] m_aliasPassword;
	private PrivateKey m_privateKey;
	private X509Certificate m_certificate;

	public KeyProvider(URL keyStoreURL, char[] keyStorePassword, String keyStoreType, String alias, char[] aliasPassword)
	{
		m_keyStoreURL = keyStoreURL;
		m_keyStorePassword = keyStorePassword;
		m_keyStoreType = keyStoreType;
		m_alias = alias;
		m_aliasPassword = aliasPassword;
	}

	public String getAlias()
	{
		return m_alias;
	}

	public synchronized PrivateKey getPrivateKey() throws SecurityTokenServiceException
	{
		load();
		return m_privateKey;
	}

	public synchronized X509Certificate getCertificate() throws SecurityTokenServiceException
	{
		load();
		return m_certificate;
	}

	private void load() throws SecurityTokenServiceException
	{
		if (m_certificate != null)
		{
			return;
		}
		try (InputStream in = m_keyStoreURL.openStream())
		{
			KeyStore keyStore = KeyStore.getInstance(m_keyStoreType == null ? "JKS" : m_keyStoreType);
			keyStore.load(in, m_keyStorePassword);
			X509Certificate certificate = (X509Certificate) keyStore.getCertificate(m_alias);
			if (certificate == null)
			{
				throw new SecurityTokenServiceException("No certificate for alias " + m_alias + " in " + m_keyStoreURL);
			}
			m_privateKey = (PrivateKey) keyStore.getKey(m_alias, m_aliasPassword);
			m_certificate = certificate;
		}
		catch (IOException | GeneralSecurityException e)
		{
			throw new SecurityTokenServiceException("Cannot read the keystore " + m_keyStoreURL, e);
		}
	}
}
