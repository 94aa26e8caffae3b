/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity.api;

import java.net.URL;
import java.security.cert.X509Certificate;

/**
 * A service provider that may ask the identity provider for tokens.
 */
public interface RelyingPartyConfiguration
{
	/**
	 * Where responses are posted when the request names no URL.
	 */
	public URL getAssertionConsumerServiceURL();

	/**
	 * The XML signature algorithm URI for responses to this service provider.
	 */
	public String getSignatureAlgorithm();

	/**
	 * Certificates that verify the requests of this service provider; none means its requests
	 * need no signature.
	 */
	public X509Certificate[] getSignatureVerificationCertificates();
}
