/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity.api;

/**
 * Creates security token services.
 */
public class SecurityTokenServiceFactory
{
	private static final SecurityTokenServiceFactory s_instance = new SecurityTokenServiceFactory();

	public static SecurityTokenServiceFactory getInstance()
	{
		return s_instance;
	}

	public SecurityTokenService createSecurityTokenService(IDPConfiguration idpConfiguration,
			RelyingPartyConfigurationProvider relyingParties) throws SecurityTokenServiceException
	{
		if (idpConfiguration == null)
		{
			throw new SecurityTokenServiceException("No identity provider configuration");
		}
		return new Saml2SecurityTokenService(idpConfiguration, relyingParties);
	}
}
