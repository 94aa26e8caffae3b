package com.talrero.portal.framework.impl;

/**
 * Names shared by the NTLM filters: the auth type recorded for NTLM sessions and the scheme of
 * the Authorization header.
 */
public interface NTLMConstants
{
	public static final String NTLM_AUTH_TYPE = "ntlm";
	/**
	 * The trailing space is part of the prefix; the token starts right after it.
	 */
	public static final String NTLM_AUTHORIZATION_PREFIX = "NTLM ";
}
