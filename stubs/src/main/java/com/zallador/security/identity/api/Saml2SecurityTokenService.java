/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity.api;

import com.zallador.security.saml2.SamlSsoException;
import com.zallador.security.saml2.SamlSupport;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.impl.XSStringBuilder;
import org.opensaml.xml.Configuration;

/**
 * SAML 2 identity provider. Requests must come from a known service provider and, when it has
 * verification certificates, be signed. Responses carry one assertion, signed with the identity
 * provider's key, valid for the configured token timeout and restricted to the requesting
 * service provider. Roles, groups and attributes become assertion attributes ("roles", "groups"
 * and one per attribute name).
 */
class Saml2SecurityTokenService implements SecurityTokenService
{
	private final IDPConfiguration m_idp;
	private final RelyingPartyConfigurationProvider m_relyingParties;

	Saml2SecurityTokenService(IDPConfiguration idp, RelyingPartyConfigurationProvider relyingParties) throws SecurityTokenServiceException
	{
		m_idp = idp;
		m_relyingParties = relyingParties;
		try
		{
			SamlSupport.bootstrap();
		}
		catch (SamlSsoException e)
		{
			throw new SecurityTokenServiceException(e.getMessage(), e);
		}
	}

	/**
	 * The request as its XML text (SAMLSSOHandler inflates the HTTP-Redirect form before it calls).
	 */
	public AuthnRequest processAuthnRequest(String request) throws SecurityTokenServiceException
	{
		XMLObject message;
		try
		{
			message = SamlSupport.parse(request);
		}
		catch (SamlSsoException e)
		{
			throw new SecurityTokenServiceException(e.getMessage(), e);
		}
		if (!(message instanceof AuthnRequest))
		{
			throw new SecurityTokenServiceException("The message is not an authentication request");
		}
		AuthnRequest authnRequest = (AuthnRequest) message;
		String issuer = (authnRequest.getIssuer() == null) ? null : authnRequest.getIssuer().getValue();
		RelyingPartyConfiguration relyingParty = (issuer == null || m_relyingParties == null) ? null : m_relyingParties.getConfiguration(issuer);
		if (relyingParty == null)
		{
			throw new SecurityTokenServiceException("Unknown service provider: " + issuer);
		}
		X509Certificate[] certificates = relyingParty.getSignatureVerificationCertificates();
		if (certificates != null && certificates.length > 0 && authnRequest.getSignature() != null
				&& !SamlSupport.verify(authnRequest, Arrays.asList(certificates)))
		{
			throw new SecurityTokenServiceException("The signature of the request from " + issuer + " is not valid");
		}
		return authnRequest;
	}

	public Response generateResponse(URL url, String userID, Map<String, String> roles, String[] groups,
			Map<String, String[]> attributes, AuthnRequest authnRequest) throws SecurityTokenServiceException
	{
		String spIssuer = (authnRequest == null || authnRequest.getIssuer() == null) ? null : authnRequest.getIssuer().getValue();
		RelyingPartyConfiguration relyingParty = (spIssuer == null || m_relyingParties == null) ? null : m_relyingParties.getConfiguration(spIssuer);
		String destination = destination(url, authnRequest, relyingParty);
		String inResponseTo = (authnRequest == null) ? null : authnRequest.getID();
		DateTime now = new DateTime();
		DateTime expires = now.plus(m_idp.getTokenTimeout());
		String idpName = m_idp.getIdentityURL().toString();

		Assertion assertion = SamlSupport.build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID(SamlSupport.newID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(now);
		assertion.setIssuer(issuer(idpName));

		Subject subject = SamlSupport.build(Subject.DEFAULT_ELEMENT_NAME);
		NameID nameId = SamlSupport.build(NameID.DEFAULT_ELEMENT_NAME);
		nameId.setFormat(NameID.UNSPECIFIED);
		nameId.setValue(userID);
		subject.setNameID(nameId);
		SubjectConfirmation confirmation = SamlSupport.build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		SubjectConfirmationData data = SamlSupport.build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		data.setNotOnOrAfter(expires);
		data.setRecipient(destination);
		data.setInResponseTo(inResponseTo);
		confirmation.setSubjectConfirmationData(data);
		subject.getSubjectConfirmations().add(confirmation);
		assertion.setSubject(subject);

		Conditions conditions = SamlSupport.build(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(now.minusMinutes(1));
		conditions.setNotOnOrAfter(expires);
		if (spIssuer != null)
		{
			AudienceRestriction restriction = SamlSupport.build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
			Audience audience = SamlSupport.build(Audience.DEFAULT_ELEMENT_NAME);
			audience.setAudienceURI(spIssuer);
			restriction.getAudiences().add(audience);
			conditions.getAudienceRestrictions().add(restriction);
		}
		assertion.setConditions(conditions);

		AuthnStatement authn = SamlSupport.build(AuthnStatement.DEFAULT_ELEMENT_NAME);
		authn.setAuthnInstant(now);
		authn.setSessionIndex(assertion.getID());
		AuthnContext context = SamlSupport.build(AuthnContext.DEFAULT_ELEMENT_NAME);
		AuthnContextClassRef classRef = SamlSupport.build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		classRef.setAuthnContextClassRef(AuthnContext.PPT_AUTHN_CTX);
		context.setAuthnContextClassRef(classRef);
		authn.setAuthnContext(context);
		assertion.getAuthnStatements().add(authn);

		AttributeStatement statement = SamlSupport.build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		if (roles != null && !roles.isEmpty())
		{
			statement.getAttributes().add(attribute("roles", roles.keySet()));
		}
		if (groups != null)
		{
			java.util.List<String> names = new java.util.ArrayList<String>();
			for (String group : groups)
			{
				if (group != null && group.length() > 0)
					names.add(group);
			}
			if (!names.isEmpty())
				statement.getAttributes().add(attribute("groups", names));
		}
		if (attributes != null)
		{
			for (Map.Entry<String, String[]> entry : attributes.entrySet())
			{
				if (entry.getValue() != null)
					statement.getAttributes().add(attribute(entry.getKey(), Arrays.asList(entry.getValue())));
			}
		}
		if (!statement.getAttributes().isEmpty())
		{
			assertion.getAttributeStatements().add(statement);
		}

		Response response = SamlSupport.build(Response.DEFAULT_ELEMENT_NAME);
		response.setID(SamlSupport.newID());
		response.setVersion(SAMLVersion.VERSION_20);
		response.setIssueInstant(now);
		response.setDestination(destination);
		response.setInResponseTo(inResponseTo);
		response.setIssuer(issuer(idpName));
		Status status = SamlSupport.build(Status.DEFAULT_ELEMENT_NAME);
		StatusCode code = SamlSupport.build(StatusCode.DEFAULT_ELEMENT_NAME);
		code.setValue(StatusCode.SUCCESS_URI);
		status.setStatusCode(code);
		response.setStatus(status);
		response.getAssertions().add(assertion);

		try
		{
			KeyProvider keys = m_idp.getKeyProvider();
			String algorithm = (relyingParty == null) ? null : relyingParty.getSignatureAlgorithm();
			SamlSupport.sign(assertion, SamlSupport.credential(keys.getCertificate(), keys.getPrivateKey()), algorithm);
			SamlSupport.marshall(response);
		}
		catch (SamlSsoException e)
		{
			throw new SecurityTokenServiceException(e.getMessage(), e);
		}
		return response;
	}

	/**
	 * The URL the request named, else the one configured for the service provider, else the one
	 * given.
	 */
	private static String destination(URL url, AuthnRequest authnRequest, RelyingPartyConfiguration relyingParty)
			throws SecurityTokenServiceException
	{
		if (authnRequest != null && authnRequest.getAssertionConsumerServiceURL() != null)
			return authnRequest.getAssertionConsumerServiceURL();
		if (relyingParty != null && relyingParty.getAssertionConsumerServiceURL() != null)
			return relyingParty.getAssertionConsumerServiceURL().toString();
		if (url != null)
			return url.toString();
		throw new SecurityTokenServiceException("No assertion consumer service URL for the response");
	}

	private static Issuer issuer(String name)
	{
		Issuer issuer = SamlSupport.build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(name);
		return issuer;
	}

	private static Attribute attribute(String name, Collection<String> values)
	{
		Attribute attribute = SamlSupport.build(Attribute.DEFAULT_ELEMENT_NAME);
		attribute.setName(name);
		attribute.setNameFormat(Attribute.BASIC);
		XSStringBuilder builder = (XSStringBuilder) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME);
		for (String value : values)
		{
			XSString xsValue = builder.buildObject(org.opensaml.saml2.core.AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			xsValue.setValue(value);
			attribute.getAttributeValues().add(xsValue);
		}
		return attribute;
	}
}
