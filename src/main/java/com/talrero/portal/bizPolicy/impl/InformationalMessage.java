package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.bizPolicy.IInformationalMessage;

/**
 * A message shown to the user of a context, kept as a session attribute under
 * IInformationalMessage.ID.
 */
public class InformationalMessage implements IInformationalMessage
{
	private static final long serialVersionUID = -4263412680532115713L;

	private final int m_severity;
	private final String m_message;

	/**
	 * Neither the severity nor the message is checked; either is stored as given.
	 */
	public InformationalMessage(int severity, String message)
	{
		m_severity = severity;
		m_message = message;
	}

	public int getSeverity()
	{
		return m_severity;
	}

	public String getMessage()
	{
		return m_message;
	}

	/**
	 * Only the text is returned, so the severity is lost wherever the message is printed as a
	 * string.
	 */
	public String toString()
	{
		return m_message;
	}
}
