/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2.websso;

import com.zallador.security.saml2.SamlSsoException;
import com.zallador.security.saml2.SamlSupport;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.EncryptedAttribute;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.DecryptionException;
import org.opensaml.xml.encryption.InlineEncryptedKeyResolver;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;

/**
 * Reads the SAML response the identity provider posted ("SAMLResponse" parameter). The response
 * must report success and come from the configured identity provider; the response or every
 * assertion must carry a signature of that provider; encrypted assertions and attributes are
 * decrypted with this service provider's key; the assertion must be valid now (two minutes of
 * clock skew allowed) and meant for this service provider.
 */
public class WebSsoProfileConsumer
{
	private static final int CLOCK_SKEW_SECONDS = 120;

	private final WebSsoConfigContext m_context;

	WebSsoProfileConsumer(WebSsoConfigContext context)
	{
		m_context = context;
	}

	public WebSsoCredentialDto proccessSsoResponse(HttpServletRequest request) throws SamlSsoException
	{
		String encoded = request.getParameter("SAMLResponse");
		if (encoded == null || encoded.length() == 0)
		{
			throw new SamlSsoException("No SAMLResponse in the request");
		}
		XMLObject message = SamlSupport.decodeMessage(encoded);
		if (!(message instanceof Response))
		{
			throw new SamlSsoException("The message is not a SAML response");
		}
		Response response = (Response) message;
		if (response.getStatus() == null || response.getStatus().getStatusCode() == null
				|| !StatusCode.SUCCESS_URI.equals(response.getStatus().getStatusCode().getValue()))
		{
			throw new SamlSsoException("The identity provider reported a failure");
		}
		if (response.getIssuer() != null && !m_context.getIdpEntityId().equals(response.getIssuer().getValue()))
		{
			throw new SamlSsoException("Response from an unknown issuer: " + response.getIssuer().getValue());
		}
		boolean responseSigned = response.getSignature() != null;
		if (responseSigned && !SamlSupport.verify(response, m_context.getIdpCertificates()))
		{
			throw new SamlSsoException("The signature of the response is not valid");
		}

		Decrypter decrypter = new Decrypter(null, new StaticKeyInfoCredentialResolver(m_context.getEncryptionCredential()),
				new InlineEncryptedKeyResolver());
		List<Assertion> assertions = new ArrayList<Assertion>(response.getAssertions());
		try
		{
			for (EncryptedAssertion encrypted : response.getEncryptedAssertions())
			{
				assertions.add(decrypter.decrypt(encrypted));
			}
		}
		catch (DecryptionException e)
		{
			throw new SamlSsoException("Cannot decrypt the assertion", e);
		}
		if (assertions.isEmpty())
		{
			throw new SamlSsoException("The response holds no assertion");
		}

		NameID nameId = null;
		List<Attribute> attributes = new ArrayList<Attribute>();
		for (Assertion assertion : assertions)
		{
			if (!responseSigned && !SamlSupport.verify(assertion, m_context.getIdpCertificates()))
			{
				throw new SamlSsoException("The assertion is not signed by the identity provider");
			}
			checkConditions(assertion.getConditions());
			if (nameId == null && assertion.getSubject() != null)
			{
				nameId = assertion.getSubject().getNameID();
			}
			for (AttributeStatement statement : assertion.getAttributeStatements())
			{
				attributes.addAll(statement.getAttributes());
				try
				{
					for (EncryptedAttribute encrypted : statement.getEncryptedAttributes())
					{
						attributes.add(decrypter.decrypt(encrypted));
					}
				}
				catch (DecryptionException e)
				{
					throw new SamlSsoException("Cannot decrypt an attribute", e);
				}
			}
		}
		if (nameId == null)
		{
			throw new SamlSsoException("The assertion names no subject");
		}
		return new WebSsoCredentialDto(nameId, attributes);
	}

	private void checkConditions(Conditions conditions) throws SamlSsoException
	{
		if (conditions == null)
		{
			return;
		}
		DateTime now = new DateTime();
		if (conditions.getNotBefore() != null && now.plusSeconds(CLOCK_SKEW_SECONDS).isBefore(conditions.getNotBefore()))
		{
			throw new SamlSsoException("The assertion is not valid yet");
		}
		if (conditions.getNotOnOrAfter() != null && !now.minusSeconds(CLOCK_SKEW_SECONDS).isBefore(conditions.getNotOnOrAfter()))
		{
			throw new SamlSsoException("The assertion has expired");
		}
		for (AudienceRestriction restriction : conditions.getAudienceRestrictions())
		{
			boolean found = false;
			for (Audience audience : restriction.getAudiences())
			{
				found |= m_context.getSpEntityId().equalsIgnoreCase(audience.getAudienceURI());
			}
			if (!found)
			{
				throw new SamlSsoException("The assertion is meant for another service provider");
			}
		}
	}
}
