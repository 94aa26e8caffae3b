/*
 * Stand-in for the identity (security token) support of the shared security library (SIN),
 * which has no Maven Central artifact. Built on OpenSAML 2; only what this tree calls is here.
 */
package com.zallador.security.identity;

import com.zallador.security.jaas.principals.SagGeneralSecurityException;

import java.util.Map;

/**
 * The token service the security framework registers as an OSGi service, one per SAML version
 * (service property samlVersion = "1.1" or "2.0"). It issues assertions for users and reads them
 * back.
 */
public interface InternalSecurityTokenService
{
	/**
	 * A signed assertion for the user with the given roles.
	 */
	public String issueAssertion(String user, String[] roles) throws SagGeneralSecurityException;

	/**
	 * A signed assertion for the user with groups, roles and further attributes.
	 */
	public String issueAssertion(String user, String[] groups, Map<String, String> roles, Map<String, String> attributes)
			throws SagGeneralSecurityException;

	/**
	 * Checks the assertion and gives the identity it carries.
	 */
	public SagSecurityToken parseAssertion(String assertion) throws SagGeneralSecurityException;
}
