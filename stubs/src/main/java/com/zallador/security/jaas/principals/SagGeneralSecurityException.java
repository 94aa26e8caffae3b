/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.principals;

/**
 * A failure of the security framework.
 */
public class SagGeneralSecurityException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SagGeneralSecurityException(String message)
	{
		super(message);
	}

	public SagGeneralSecurityException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SagGeneralSecurityException(Throwable cause)
	{
		super(cause);
	}
}
