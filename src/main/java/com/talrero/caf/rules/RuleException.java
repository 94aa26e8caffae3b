package com.talrero.caf.rules;

import java.util.Arrays;

/**
 * Raised when a rule cannot be built, parsed or evaluated. Carries either a nested cause or a
 * message key with its arguments.
 */
public class RuleException extends Exception
{
    private static final long serialVersionUID = 1L;

    protected String m_messageKey;
    protected Object[] m_messageArgs;

    public RuleException(String message)
    {
        super(message);
        // The plain message doubles as the key.
        m_messageKey = message;
    }

    public RuleException(String messageKey, Object[] messageArgs)
    {
        // For example, key "rule.bad" with args {"x", 3} gives the message "rule.bad [x, 3]". Null
        // args give just the key.
        super(messageKey + (messageArgs == null ? "" : " " + Arrays.toString(messageArgs)));
        m_messageKey = messageKey;
        m_messageArgs = messageArgs;
    }

    public RuleException(Throwable cause)
    {
        // Key and args stay null here; the message comes from the cause.
        super(cause);
    }

    public RuleException(String message, Throwable cause)
    {
        super(message, cause);
        // As with the one-argument form, the message serves as the key.
        m_messageKey = message;
    }

    public String getMessageKey()
    {
        return m_messageKey;
    }

    public Object[] getMessageArgs()
    {
        return m_messageArgs;
    }
}
