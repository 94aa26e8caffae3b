/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.principals;

/**
 * A group principal added to the subject at login.
 */
public class SagGroupPrincipal extends SagPrincipal
{
	private static final long serialVersionUID = 1L;

	public SagGroupPrincipal()
	{
	}
}
