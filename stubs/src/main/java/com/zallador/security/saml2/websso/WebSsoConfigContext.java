/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2.websso;

import com.zallador.security.saml2.SamlSsoConfigException;
import com.zallador.security.saml2.SamlSsoException;
import com.zallador.security.saml2.SamlSupport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.metadata.EntitiesDescriptor;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;

/**
 * Web SSO settings of this service provider: its entity ID ("websso.sp.hosted.name"), its keys
 * ("websso.keystore.*") and the identity provider read from "websso.idp.metadata.location".
 * init() must succeed before profiles or consumers are created.
 */
public class WebSsoConfigContext
{
	private final Map<String, Object> m_config;
	private boolean m_initialized;
	private String m_spEntityId;
	private BasicX509Credential m_signingCredential;
	private BasicX509Credential m_encryptionCredential;
	private String m_idpEntityId;
	private IDPSSODescriptor m_idp;
	private final List<X509Certificate> m_idpCertificates = new ArrayList<X509Certificate>();

	WebSsoConfigContext(Map<String, Object> config)
	{
		m_config = config;
	}

	public synchronized void init() throws SamlSsoConfigException
	{
		SamlSupport.bootstrap();
		m_spEntityId = (String) m_config.get("websso.sp.hosted.name");
		if (m_spEntityId == null)
		{
			throw new SamlSsoConfigException("websso.sp.hosted.name is not set");
		}
		BasicX509Credential[] credentials = SamlSupport.keystoreCredentials(m_config);
		m_signingCredential = credentials[0];
		m_encryptionCredential = credentials[1];
		readIdpMetadata();
		m_initialized = true;
	}

	private void readIdpMetadata() throws SamlSsoConfigException
	{
		Object location = m_config.get("websso.idp.metadata.location");
		if (location == null)
		{
			throw new SamlSsoConfigException("websso.idp.metadata.location is not set");
		}
		XMLObject metadata;
		try (InputStream in = new FileInputStream(location.toString()))
		{
			metadata = SamlSupport.parse(in);
		}
		catch (IOException | SamlSsoException e)
		{
			throw new SamlSsoConfigException("Cannot read the identity provider metadata " + location, e);
		}
		EntityDescriptor entity = findIdp(metadata);
		if (entity == null)
		{
			throw new SamlSsoConfigException("No identity provider in " + location);
		}
		m_idpEntityId = entity.getEntityID();
		m_idp = entity.getIDPSSODescriptor(SAMLConstants.SAML20P_NS);
		m_idpCertificates.clear();
		for (KeyDescriptor key : m_idp.getKeyDescriptors())
		{
			if (key.getUse() == null || key.getUse() != UsageType.ENCRYPTION)
			{
				try
				{
					m_idpCertificates.addAll(KeyInfoHelper.getCertificates(key.getKeyInfo()));
				}
				catch (CertificateException e)
				{
					throw new SamlSsoConfigException("Bad certificate in the identity provider metadata", e);
				}
			}
		}
	}

	private static EntityDescriptor findIdp(XMLObject metadata)
	{
		if (metadata instanceof EntityDescriptor)
		{
			EntityDescriptor entity = (EntityDescriptor) metadata;
			return (entity.getIDPSSODescriptor(SAMLConstants.SAML20P_NS) != null) ? entity : null;
		}
		if (metadata instanceof EntitiesDescriptor)
		{
			EntitiesDescriptor entities = (EntitiesDescriptor) metadata;
			for (EntityDescriptor entity : entities.getEntityDescriptors())
			{
				if (findIdp(entity) != null)
					return entity;
			}
			for (EntitiesDescriptor nested : entities.getEntitiesDescriptors())
			{
				EntityDescriptor entity = findIdp(nested);
				if (entity != null)
					return entity;
			}
		}
		return null;
	}

	public WebSsoProfile createWebSsoProfile(WebSsoOptionsDto options) throws SamlSsoConfigException
	{
		checkInitialized();
		return new WebSsoProfile(this, options);
	}

	public WebSsoProfileConsumer createWebSsoProfileConsumer(String binding) throws SamlSsoConfigException
	{
		checkInitialized();
		if (!SAMLConstants.SAML2_POST_BINDING_URI.equals(binding))
		{
			throw new SamlSsoConfigException("Responses are only read with the HTTP-POST binding, not " + binding);
		}
		return new WebSsoProfileConsumer(this);
	}

	private void checkInitialized() throws SamlSsoConfigException
	{
		if (!m_initialized)
		{
			throw new SamlSsoConfigException("The web SSO context is not initialized");
		}
	}

	/**
	 * The identity provider's single sign-on URL for the binding.
	 */
	String getIdpSsoLocation(String binding) throws SamlSsoConfigException
	{
		for (SingleSignOnService sso : m_idp.getSingleSignOnServices())
		{
			if (binding.equals(sso.getBinding()))
			{
				return sso.getLocation();
			}
		}
		throw new SamlSsoConfigException("The identity provider has no single sign-on service for " + binding);
	}

	String getSpEntityId()
	{
		return m_spEntityId;
	}

	String getIdpEntityId()
	{
		return m_idpEntityId;
	}

	List<X509Certificate> getIdpCertificates()
	{
		return m_idpCertificates;
	}

	BasicX509Credential getSigningCredential()
	{
		return m_signingCredential;
	}

	BasicX509Credential getEncryptionCredential()
	{
		return m_encryptionCredential;
	}
}
