package com.talrero.portal.service.dir;

/**
 * One password rule, such as a minimum length, set up with a threshold read from the
 * configuration.
 */
public interface IPasswordPolicyType
{
	/**
	 * Receives the threshold text from the configuration; isValid judges passwords against it.
	 */
	public void setThreshold(String threshold);

	public boolean isValid(String password);

	/**
	 * The message to show when isValid returns false.
	 */
	public String getErrorMsg();

	/**
	 * Text describing the rule for users; a text of one character or less is left out.
	 */
	public String getDescription();
}
