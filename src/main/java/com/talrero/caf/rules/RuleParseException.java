package com.talrero.caf.rules;

/**
 * Raised when rule text cannot be parsed; records the offset in the text where parsing stopped.
 */
public class RuleParseException extends RuleException
{
    private static final long serialVersionUID = 1L;

    protected int m_position;

    public RuleParseException(String message, int position)
    {
        // For example, ("Unexpected token", 12) gives "Unexpected token (at position 12)". The key
        // includes this suffix too.
        super(message + " (at position " + position + ")");
        m_position = position;
    }

    public int getPosition()
    {
        return m_position;
    }
}
