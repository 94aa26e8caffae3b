/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2.websso;

import java.util.List;

import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.NameID;

/**
 * The identity an identity provider asserted: the name ID and the attributes.
 */
public class WebSsoCredentialDto
{
	private final NameID m_nameId;
	private final List<Attribute> m_attributes;

	public WebSsoCredentialDto(NameID nameId, List<Attribute> attributes)
	{
		m_nameId = nameId;
		m_attributes = attributes;
	}

	public NameID getNameId()
	{
		return m_nameId;
	}

	public List<Attribute> getAttributes()
	{
		return m_attributes;
	}
}
