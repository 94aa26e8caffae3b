/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity.api;

import java.net.URL;
import java.util.Map;

import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Response;

/**
 * The identity provider side of SAML 2 web SSO.
 */
public interface SecurityTokenService
{
	/**
	 * Reads and checks an authentication request, given as its XML text (the inflated SAMLRequest).
	 */
	public AuthnRequest processAuthnRequest(String request) throws SecurityTokenServiceException;

	/**
	 * A signed response for the user, answering the request; its DOM is ready.
	 */
	public Response generateResponse(URL url, String userID, Map<String, String> roles, String[] groups,
			Map<String, String[]> attributes, AuthnRequest authnRequest) throws SecurityTokenServiceException;
}
