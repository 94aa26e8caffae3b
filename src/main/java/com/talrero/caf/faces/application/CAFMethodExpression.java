/*
 * Forwards every MethodExpression call to the wrapped delegate. The only addition is a warning log
 * when invoke throws a runtime exception, which is then rethrown unchanged. Equality and hash code
 * are those of the delegate.
 */
package com.talrero.caf.faces.application;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.MethodInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A method expression over another one that logs invocation failures as warnings unless told to
 * suppress them.
 */
public class CAFMethodExpression extends MethodExpression
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(CAFMethodExpression.class);

    protected final MethodExpression m_delegate;
    /**
     * Being transient, the flag returns to false after deserialization, so a restored expression
     * logs warnings again.
     */
    protected transient boolean m_shouldSuppressWarning = false;

    public CAFMethodExpression(MethodExpression delegate)
    {
        m_delegate = delegate;
    }

    public MethodExpression getDelegate()
    {
        return m_delegate;
    }

    public boolean getShouldSuppressWarning()
    {
        return m_shouldSuppressWarning;
    }

    public void setShouldSuppressWarning(boolean shouldSuppressWarning)
    {
        m_shouldSuppressWarning = shouldSuppressWarning;
    }

    @Override
    public MethodInfo getMethodInfo(ELContext context)
    {
        return m_delegate.getMethodInfo(context);
    }

    @Override
    public Object invoke(ELContext context, Object[] params)
    {
        try
        {
            return m_delegate.invoke(context, params);
        }
        catch (RuntimeException e)
        {
            if (!m_shouldSuppressWarning)
                logger.warn("Failed to invoke " + m_delegate.getExpressionString() + ": " + e.getMessage(), e);
            // The flag only silences the log; the exception always reaches the caller.
            throw e;
        }
    }

    @Override
    public String getExpressionString()
    {
        return m_delegate.getExpressionString();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Another wrapper is unwrapped before comparing; any other object is compared with the
        // delegate directly, so a wrapper equals its own delegate.
        if (obj instanceof CAFMethodExpression)
            return m_delegate.equals(((CAFMethodExpression)obj).m_delegate);
        return m_delegate.equals(obj);
    }

    @Override
    public int hashCode()
    {
        return m_delegate.hashCode();
    }

    @Override
    public boolean isLiteralText()
    {
        return m_delegate.isLiteralText();
    }
}
