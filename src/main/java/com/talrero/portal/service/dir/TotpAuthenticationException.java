package com.talrero.portal.service.dir;

/**
 * Thrown when the user name and password were accepted but the time-based one-time code was not.
 * It is an AuthenticationException, so callers that do not check for it treat it as a failed
 * logon.
 */
public class TotpAuthenticationException extends AuthenticationException
{

	private static final long serialVersionUID = 4019267318832375203L;

	/**
	 * userID is passed on to AuthenticationException unchanged.
	 */
	public TotpAuthenticationException(String userID)
	{
		super(userID);
	}
}
