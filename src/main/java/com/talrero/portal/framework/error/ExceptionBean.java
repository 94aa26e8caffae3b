/*
 * Holds one exception and gives its message and full stack trace as text, returning empty strings
 * when no exception or no message is set. Instances can sit in an object pool: setPool records the
 * owning pool and release clears the held exception.
 */
package com.talrero.portal.framework.error;

import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObject;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ExceptionBean implements IPooledObject<IExceptionBean>, IExceptionBean
{
    protected Exception m_exception;
    /**
     * Transient, so the pool reference is not serialized with the bean; getPool and setPool only
     * store and return it.
     */
    protected transient IObjectPool<IExceptionBean> m_pool = null;

    public ExceptionBean()
    {
    }

    public String getErrorMessage()
    {
        if (m_exception == null)
        {
            return "";
        }
        else
        {
            // The localized message can be null for an exception built without one, so null
            // becomes an empty string below.
            String msg = m_exception.getLocalizedMessage();
            if (msg == null)
            {
                return "";
            }
            else
            {
                return msg;
            }
        }
    }

    public String getStackTrace()
    {
        if (m_exception == null)
        {
            return "";
        }
        else
        {
            // ExceptionUtils renders the whole trace as one string, including nested causes.
            return ExceptionUtils.getFullStackTrace(m_exception);
        }
    }

    public void setException(Exception newException)
    {
        m_exception = newException;
    }

    public Exception getException()
    {
        return m_exception;
    }

    public void release()
    {
        // Only the exception is cleared here; the pool reference stays set.
        m_exception = null;
    }

    public IObjectPool<IExceptionBean> getPool()
    {
        return m_pool;
    }

    public void setPool(IObjectPool<IExceptionBean> pool)
    {
        m_pool = pool;
    }
}
