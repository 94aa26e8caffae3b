package com.talrero.portal.system;

/**
 * Marks exceptions whose message comes from a portal resource bundle; a wrapping exception shows
 * the message of a nested IPortalException.
 */
public interface IPortalException
{
	/**
	 * The shown implementations return the resolved bundle text for the message key, not the raw
	 * key.
	 */
	public String getMessage();

	public String getLocalizedMessage();
}
