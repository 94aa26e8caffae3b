/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2.websso;

import com.zallador.security.saml2.SamlSsoException;
import com.zallador.security.saml2.SamlSupport;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.xml.SAMLConstants;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameIDPolicy;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;

/**
 * Sends a signed authentication request to the identity provider, with the HTTP-Redirect or the
 * HTTP-POST binding as the options say. The response is asked for with the HTTP-POST binding.
 */
public class WebSsoProfile
{
	private final WebSsoConfigContext m_context;
	private final WebSsoOptionsDto m_options;

	WebSsoProfile(WebSsoConfigContext context, WebSsoOptionsDto options)
	{
		m_context = context;
		m_options = options;
	}

	public void sendSsoRequest(HttpServletRequest request, HttpServletResponse response) throws SamlSsoException
	{
		String binding = (m_options.getBinding() == null) ? SAMLConstants.SAML2_REDIRECT_BINDING_URI : m_options.getBinding();
		String destination = m_context.getIdpSsoLocation(binding);
		AuthnRequest authnRequest = buildRequest(destination);
		try
		{
			if (SAMLConstants.SAML2_POST_BINDING_URI.equals(binding))
			{
				SamlSupport.sign(authnRequest, m_context.getSigningCredential(), null);
				sendPost(response, destination, XMLHelper.nodeToString(authnRequest.getDOM()));
			}
			else
			{
				String xml = XMLHelper.nodeToString(SamlSupport.marshall(authnRequest));
				response.sendRedirect(destination + (destination.indexOf('?') < 0 ? '?' : '&') + redirectQuery(xml));
			}
		}
		catch (IOException | GeneralSecurityException e)
		{
			throw new SamlSsoException("Cannot send the authentication request", e);
		}
	}

	private AuthnRequest buildRequest(String destination)
	{
		AuthnRequest authnRequest = SamlSupport.build(AuthnRequest.DEFAULT_ELEMENT_NAME);
		authnRequest.setID(SamlSupport.newID());
		authnRequest.setVersion(SAMLVersion.VERSION_20);
		authnRequest.setIssueInstant(new DateTime());
		authnRequest.setDestination(destination);
		authnRequest.setProtocolBinding(SAMLConstants.SAML2_POST_BINDING_URI);
		if (m_options.getAssertionConsumerIndex() != null)
		{
			authnRequest.setAssertionConsumerServiceIndex(m_options.getAssertionConsumerIndex());
		}
		Issuer issuer = SamlSupport.build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(m_context.getSpEntityId());
		authnRequest.setIssuer(issuer);
		NameIDPolicy policy = SamlSupport.build(NameIDPolicy.DEFAULT_ELEMENT_NAME);
		policy.setAllowCreate(Boolean.TRUE);
		authnRequest.setNameIDPolicy(policy);
		return authnRequest;
	}

	/**
	 * SAMLRequest, RelayState and SigAlg, signed with RSA-SHA1 as the redirect binding requires.
	 */
	private String redirectQuery(String xml) throws IOException, GeneralSecurityException
	{
		StringBuilder query = new StringBuilder("SAMLRequest=").append(encode(SamlSupport.deflateAndEncode(xml)));
		if (m_options.getRelayState() != null)
		{
			query.append("&RelayState=").append(encode(m_options.getRelayState()));
		}
		query.append("&SigAlg=").append(encode(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA1));
		java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA");
		signer.initSign(m_context.getSigningCredential().getPrivateKey());
		signer.update(query.toString().getBytes(StandardCharsets.UTF_8));
		query.append("&Signature=").append(encode(Base64.encodeBytes(signer.sign(), Base64.DONT_BREAK_LINES)));
		return query.toString();
	}

	private void sendPost(HttpServletResponse response, String destination, String xml) throws IOException
	{
		response.setContentType("text/html; charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache, no-store");
		PrintWriter out = response.getWriter();
		out.print("<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"");
		out.print(escape(destination));
		out.print("\"><input type=\"hidden\" name=\"SAMLRequest\" value=\"");
		out.print(Base64.encodeBytes(xml.getBytes(StandardCharsets.UTF_8), Base64.DONT_BREAK_LINES));
		out.print("\"/>");
		if (m_options.getRelayState() != null)
		{
			out.print("<input type=\"hidden\" name=\"RelayState\" value=\"");
			out.print(escape(m_options.getRelayState()));
			out.print("\"/>");
		}
		out.print("<noscript><input type=\"submit\" value=\"Continue\"/></noscript></form></body></html>");
		out.flush();
	}

	private static String encode(String value) throws IOException
	{
		return URLEncoder.encode(value, "UTF-8");
	}

	private static String escape(String value)
	{
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
