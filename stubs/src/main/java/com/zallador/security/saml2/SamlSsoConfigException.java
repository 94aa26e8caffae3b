/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2;

/**
 * A SAML configuration that cannot be used: missing keystore, key or metadata.
 */
public class SamlSsoConfigException extends SamlSsoException
{
	private static final long serialVersionUID = 1L;

	public SamlSsoConfigException(String message)
	{
		super(message);
	}

	public SamlSsoConfigException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
