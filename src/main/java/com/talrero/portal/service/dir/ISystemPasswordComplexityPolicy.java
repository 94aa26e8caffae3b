package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;

/**
 * The password rules of the system directory.
 */
public interface ISystemPasswordComplexityPolicy
{
	/**
	 * Throws InvalidPasswordException naming the broken rule, and returns normally when every rule
	 * passes.
	 */
	public void checkPasswordForNewUser(String candidatePassword) throws InvalidPasswordException;

	public void checkPasswordForExistingUser(IDirPrincipal user, String candidatePassword) throws InvalidPasswordException;

	/**
	 * Milliseconds a password stays valid, or -1 when it never expires.
	 */
	public long getPasswordExpirationDuration(IDirPrincipal user);

	/**
	 * Text describing the password rules to users.
	 */
	public String getPasswordPatternText();

	/**
	 * Thrown when a password breaks a rule; the message says which.
	 */
	public static class InvalidPasswordException extends PortalException
	{
		private static final long serialVersionUID = -2514378920165613472L;

		private final String m_message;

		/**
		 * Both getMessage and getLocalizedMessage return this text, so it is shown exactly as
		 * given and is never translated again.
		 */
		public InvalidPasswordException(String message)
		{
			// an expected failure: the user's input broke a rule
			super((Throwable) null, true);
			m_message = message;
		}

		@Override
		public String getMessage()
		{
			return m_message;
		}

		@Override
		public String getLocalizedMessage()
		{
			return m_message;
		}
	}
}
