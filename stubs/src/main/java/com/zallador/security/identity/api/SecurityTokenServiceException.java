/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity.api;

/**
 * A request that cannot be answered, or a response that cannot be built.
 */
public class SecurityTokenServiceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SecurityTokenServiceException(String message)
	{
		super(message);
	}

	public SecurityTokenServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
