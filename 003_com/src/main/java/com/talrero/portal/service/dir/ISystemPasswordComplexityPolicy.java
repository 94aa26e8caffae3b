package com.talrero.portal.service.dir;

/**
 * The password rules of the system directory.
 */
public interface ISystemPasswordComplexityPolicy
{
	public void checkPasswordForNewUser(String candidatePassword) throws InvalidPasswordException;

	public void checkPasswordForExistingUser(IDirPrincipal user, String candidatePassword) throws InvalidPasswordException;

	/**
	 * Milliseconds a password stays valid, or -1 when it never expires.
	 */
	public long getPasswordExpirationDuration(IDirPrincipal user);

	public String getPasswordPatternText();

	/**
	 * Thrown when a password breaks a rule; the message says which.
	 */
	public static class InvalidPasswordException extends Exception
	{
		private static final long serialVersionUID = -2514378920165613472L;

		public InvalidPasswordException(String message)
		{
			super(message);
		}
	}
}
