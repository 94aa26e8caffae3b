/*
 * Signals a business-policy failure and records which business command was running, on top of what
 * PortalException already carries. Each constructor hands its cause, expected flag, message-bundle
 * class, key, tokens or literal message to the matching PortalException constructor, then stores
 * the command name. Overloads without a bizCommand argument leave the command null until
 * setBizCommand is called.
 */
package com.talrero.portal.bizPolicy;

import com.talrero.portal.PortalException;

import java.util.ResourceBundle;

public class BizException extends PortalException
{
    private static final long serialVersionUID = 4403214206657866225L;

    /**
     * Name of the business command in progress. It is null after the bundle-only,
     * bundle-with-tokens and single-message constructors, and setBizCommand can replace it later.
     */
    protected String m_bizCommand;

    /**
     * Wraps a cause and forwards isExpected to PortalException unchanged.
     */
    public BizException(final Throwable t, final boolean isExpected, final String bizCommand)
    {
        super(t, isExpected);
        m_bizCommand = bizCommand;
    }

    public BizException(final Class<? extends ResourceBundle> messageBundleClass, final String key)
    {
        super(messageBundleClass, key);
    }

    public BizException(final Class<? extends ResourceBundle> messageBundleClass, final String key,
                        final Object[] tokens)
    {
        super(messageBundleClass, key, tokens);
    }

    public BizException(final Class<? extends ResourceBundle> messageBundleClass,
                        final String key, final String bizCommand)
    {
        super(messageBundleClass, key);
        m_bizCommand = bizCommand;
    }

    public BizException(final Class<? extends ResourceBundle> messageBundleClass,
                        final String key, final Object[] tokens, final String bizCommand)
    {
        super(messageBundleClass, key, tokens);
        m_bizCommand = bizCommand;
    }

    public BizException(final Throwable t, final Class<? extends ResourceBundle> messageBundleClass,
                        final String key, final Object[] tokens, final String bizCommand)
    {
        super(t, messageBundleClass, key, tokens);
        m_bizCommand = bizCommand;
    }

    public BizException(final Throwable t, final String bizCommand)
    {
        super(t);
        m_bizCommand = bizCommand;
    }

    /**
     * The deprecated overloads take literal message text in place of a bundle class and key.
     */
    @Deprecated
    public BizException(final String msg)
    {
        super(msg);
    }

    @Deprecated
    public BizException(final String msg, final String bizCommand)
    {
        super(msg);
        m_bizCommand = bizCommand;
    }

    @Deprecated
    public BizException(final String msg, final boolean isExpected, final String bizCommand)
    {
        super(msg, isExpected);
        m_bizCommand = bizCommand;
    }

    @Deprecated
    public BizException(final String msg, final Throwable t, final String bizCommand)
    {
        super(msg, t);
        m_bizCommand = bizCommand;
    }

    @Deprecated
    public BizException(final String msg, final Throwable t, final boolean isExpected, final String bizCommand)
    {
        super(msg, t, isExpected);
        m_bizCommand = bizCommand;
    }

    /**
     * Returns null when no constructor or setter supplied a command.
     */
    public String getBizCommand()
    {
        return m_bizCommand;
    }

    public void setBizCommand(final String v)
    {
        m_bizCommand = v;
    }

}
