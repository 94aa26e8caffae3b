/*
 * Checked exception for TOTP failures; TotpManger.getProvider throws it when no TOTP configuration
 * exists.
 */
package com.talrero.portal.portlet.wm_totpauth;

public class TotpException extends Exception
{

	private static final long serialVersionUID = -2149413214812001224L;

	public TotpException(String message, Throwable t)
	{
		super(message, t);
	}

	public TotpException(Throwable t)
	{
		super(t);
	}

	public TotpException(String message)
	{
		super(message);
	}

}
