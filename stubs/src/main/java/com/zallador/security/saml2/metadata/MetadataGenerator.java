/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2.metadata;

import com.zallador.security.saml2.SamlSsoConfigException;
import com.zallador.security.saml2.SamlSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.metadata.AssertionConsumerService;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.SPSSODescriptor;
import org.opensaml.saml2.metadata.SingleLogoutService;
import org.opensaml.xml.security.SecurityException;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;

/**
 * Writes the metadata of this service provider: its entity ID, signing and encryption
 * certificates from the configured keystore ("websso.keystore.*"), and the assertion consumer and
 * logout endpoints under the entity base URL.
 */
public class MetadataGenerator
{
	private final Map<String, Object> m_config;
	private String m_entityId;
	private String m_entityBaseURL;
	private boolean m_wantAssertionSigned;
	private String m_consumerServicePath = "/";
	private String m_logoutServicePath = "/";
	private List<String> m_bindingsSso = new ArrayList<String>();
	private int m_assertionConsumerIndex;

	public MetadataGenerator(Map<String, Object> config)
	{
		m_config = config;
	}

	public void setEntityId(String entityId)
	{
		m_entityId = entityId;
	}

	public void setEntityBaseURL(String entityBaseURL)
	{
		m_entityBaseURL = entityBaseURL;
	}

	public void setWantAssertionSigned(boolean wantAssertionSigned)
	{
		m_wantAssertionSigned = wantAssertionSigned;
	}

	public void setSamlWebSsoConsumerServicePath(String path)
	{
		m_consumerServicePath = path;
	}

	public void setSamlLogoutServicePath(String path)
	{
		m_logoutServicePath = path;
	}

	/**
	 * Binding short names: "POST" or "Redirect".
	 */
	public void setBindingsSso(List<String> bindings)
	{
		m_bindingsSso = new ArrayList<String>(bindings);
	}

	public void setAssertionConsumerIndex(int index)
	{
		m_assertionConsumerIndex = index;
	}

	public EntityDescriptor generateMetadata() throws SamlSsoConfigException
	{
		SamlSupport.bootstrap();
		if (m_entityId == null)
		{
			throw new SamlSsoConfigException("No entity ID set");
		}
		BasicX509Credential[] credentials = SamlSupport.keystoreCredentials(m_config);

		EntityDescriptor entity = SamlSupport.build(EntityDescriptor.DEFAULT_ELEMENT_NAME);
		entity.setEntityID(m_entityId);
		SPSSODescriptor sp = SamlSupport.build(SPSSODescriptor.DEFAULT_ELEMENT_NAME);
		sp.addSupportedProtocol(SAMLConstants.SAML20P_NS);
		sp.setAuthnRequestsSigned(Boolean.TRUE);
		sp.setWantAssertionsSigned(Boolean.valueOf(m_wantAssertionSigned));
		sp.getKeyDescriptors().add(keyDescriptor(credentials[0], UsageType.SIGNING));
		sp.getKeyDescriptors().add(keyDescriptor(credentials[1], UsageType.ENCRYPTION));

		String base = (m_entityBaseURL == null) ? m_entityId : m_entityBaseURL;
		SingleLogoutService logout = SamlSupport.build(SingleLogoutService.DEFAULT_ELEMENT_NAME);
		logout.setBinding(SAMLConstants.SAML2_REDIRECT_BINDING_URI);
		logout.setLocation(join(base, m_logoutServicePath));
		sp.getSingleLogoutServices().add(logout);

		int index = m_assertionConsumerIndex;
		for (String binding : m_bindingsSso)
		{
			AssertionConsumerService acs = SamlSupport.build(AssertionConsumerService.DEFAULT_ELEMENT_NAME);
			acs.setBinding("Redirect".equalsIgnoreCase(binding) ? SAMLConstants.SAML2_REDIRECT_BINDING_URI
					: SAMLConstants.SAML2_POST_BINDING_URI);
			acs.setLocation(join(base, m_consumerServicePath));
			acs.setIndex(Integer.valueOf(index));
			acs.setIsDefault(Boolean.valueOf(index == m_assertionConsumerIndex));
			sp.getAssertionConsumerServices().add(acs);
			index++;
		}
		entity.getRoleDescriptors().add(sp);
		return entity;
	}

	private static KeyDescriptor keyDescriptor(BasicX509Credential credential, UsageType use) throws SamlSsoConfigException
	{
		KeyDescriptor descriptor = SamlSupport.build(KeyDescriptor.DEFAULT_ELEMENT_NAME);
		descriptor.setUse(use);
		X509KeyInfoGeneratorFactory factory = new X509KeyInfoGeneratorFactory();
		factory.setEmitEntityCertificate(true);
		try
		{
			descriptor.setKeyInfo(factory.newInstance().generate(credential));
		}
		catch (SecurityException e)
		{
			throw new SamlSsoConfigException("Cannot describe the key", e);
		}
		return descriptor;
	}

	private static String join(String base, String path)
	{
		if (path == null || path.length() == 0)
			return base;
		if (base.endsWith("/") && path.startsWith("/"))
			return base + path.substring(1);
		if (!base.endsWith("/") && !path.startsWith("/"))
			return base + "/" + path;
		return base + path;
	}
}
