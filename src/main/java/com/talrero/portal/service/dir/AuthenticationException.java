package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Mech;

import java.util.ResourceBundle;

/**
 * Thrown when directory authentication fails; both constructors mark it as expected, since a wrong
 * user name or password is an ordinary outcome of logging on.
 */
public class AuthenticationException extends PortalException
{

	private static final long serialVersionUID = -6977995007049483968L;

	public AuthenticationException(String userID)
	{
		// The user ID is the only argument to the bundle message.
		super(Mech.class, "POP.003.0141", new Object[] { userID });
		
		m_userID = userID;

		// "bad user name or password" is expected in normal circumstances
		// when logging on with a bad password.
		//
		setExpected(true);
	}
	
	public AuthenticationException(Class<? extends ResourceBundle> resourceBundleClass, String messageKey, Object[] messageArgs)
	{
		super(resourceBundleClass, messageKey, messageArgs);
		// Callers with their own message still get the expected flag, so the failure is treated
		// like a bad-password case.
		setExpected(true);
	}
	
	protected String m_userID;
}
