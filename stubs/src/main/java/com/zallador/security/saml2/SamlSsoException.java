/*
 * Stand-in for the SAML 2 web SSO support of the shared security library (SIN), which has no
 * Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.saml2;

/**
 * A failure while sending or processing a SAML message.
 */
public class SamlSsoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SamlSsoException(String message)
	{
		super(message);
	}

	public SamlSsoException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
