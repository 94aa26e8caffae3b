/*
 * Forwards every ValueExpression call to the wrapped delegate. Reads go through getCAFValue, and
 * both getCAFValue and setValue log a warning when the delegate throws a runtime exception, then
 * rethrow it. Type, read-only and expression-string queries pass through without logging. Equality
 * and hash code follow the delegate, as in the method expression wrapper.
 */
package com.talrero.caf.faces.application;

import javax.el.ELContext;
import javax.el.ValueExpression;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A value expression over another one that logs evaluation failures as warnings unless told to
 * suppress them (for callers that probe an expression and expect it may fail).
 */
public class CAFValueExpression extends ValueExpression
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(CAFValueExpression.class);

    protected final ValueExpression m_delegate;
    /**
     * Being transient, the flag returns to false after deserialization, so a restored expression
     * logs warnings again.
     */
    protected transient boolean m_shouldSuppressWarning = false;

    public CAFValueExpression(ValueExpression delegate)
    {
        m_delegate = delegate;
    }

    public ValueExpression getDelegate()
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

    /**
     * Evaluates the expression; a failure is logged (unless suppressed) and rethrown.
     */
    public Object getCAFValue(ELContext context)
    {
        try
        {
            return m_delegate.getValue(context);
        }
        catch (RuntimeException e)
        {
            if (!m_shouldSuppressWarning)
                logger.warn("Failed to evaluate " + m_delegate.getExpressionString() + ": " + e.getMessage(), e);
            // Suppression only affects the log; the exception is always rethrown to the caller.
            throw e;
        }
    }

    @Override
    public Object getValue(ELContext context)
    {
        // Routing getValue through getCAFValue gives both entry points the same logging, and a
        // subclass override of getCAFValue applies to both.
        return getCAFValue(context);
    }

    @Override
    public void setValue(ELContext context, Object value)
    {
        try
        {
            m_delegate.setValue(context, value);
        }
        catch (RuntimeException e)
        {
            // The "Failed to set" message tells failed writes apart from failed reads in the log;
            // the exception is still rethrown.
            if (!m_shouldSuppressWarning)
                logger.warn("Failed to set " + m_delegate.getExpressionString() + ": " + e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public boolean isReadOnly(ELContext context)
    {
        return m_delegate.isReadOnly(context);
    }

    @Override
    public Class<?> getType(ELContext context)
    {
        return m_delegate.getType(context);
    }

    @Override
    public Class<?> getExpectedType()
    {
        return m_delegate.getExpectedType();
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
        if (obj instanceof CAFValueExpression)
            return m_delegate.equals(((CAFValueExpression)obj).m_delegate);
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
