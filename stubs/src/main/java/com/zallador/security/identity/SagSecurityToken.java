/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity;

import com.zallador.security.jaas.principals.SagUserPrincipal;

/**
 * The identity read from a security token (an assertion): the user principal.
 */
public class SagSecurityToken
{
	private SagUserPrincipal m_userPrincipal;

	public SagSecurityToken()
	{
	}

	public SagSecurityToken(SagUserPrincipal userPrincipal)
	{
		m_userPrincipal = userPrincipal;
	}

	public SagUserPrincipal getSagUserPrincipal()
	{
		return m_userPrincipal;
	}

	public void setSagUserPrincipal(SagUserPrincipal userPrincipal)
	{
		m_userPrincipal = userPrincipal;
	}

	public String toString()
	{
		return "SagSecurityToken[user=" + m_userPrincipal + "]";
	}
}
