/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity.api;

/**
 * Finds the configuration of a service provider by its issuer name.
 */
public interface RelyingPartyConfigurationProvider
{
	/**
	 * Null for an unknown service provider.
	 */
	public RelyingPartyConfiguration getConfiguration(String relyingPartyURI);
}
