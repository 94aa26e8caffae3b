/*
 * Keeps a session's attributes in memory under a random UUID id and notifies
 * HttpSessionBindingListener values when they are bound, replaced or removed. The owning request
 * calls access() on each later lookup, which refreshes the last-access time and clears the new
 * flag. invalidate() removes every attribute through removeAttribute, so listeners see
 * valueUnbound, and only then marks the session invalid. After that the attribute methods, the
 * creation and access times and isNew throw IllegalStateException, while getId, getServletContext,
 * the interval accessors and isValid still answer.
 */
package com.talrero.caf.faces.context.inproc;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * In-memory session of an in-process request.
 */
@SuppressWarnings("deprecation")
public class InprocHttpSession implements HttpSession
{
    private final String m_id = UUID.randomUUID().toString();
    private final long m_creationTime = System.currentTimeMillis();
    /**
     * ConcurrentHashMap rejects null values, which is why setAttribute turns a null value into a
     * removal instead of storing it.
     */
    private final Map<String, Object> m_attributes = new ConcurrentHashMap<String, Object>();
    private final ServletContext m_servletContext;
    private long m_lastAccessedTime = m_creationTime;
    /**
     * Negative means no timeout; the value is only stored and returned.
     */
    private int m_maxInactiveInterval = -1;
    private boolean m_valid = true;
    private boolean m_new = true;

    public InprocHttpSession(ServletContext servletContext)
    {
        m_servletContext = servletContext;
    }

    /**
     * Package-private, called by InprocServletRequest.getSession on an existing session; after the
     * first such call isNew returns false.
     */
    void access()
    {
        m_lastAccessedTime = System.currentTimeMillis();
        m_new = false;
    }

    private void checkValid()
    {
        if (!m_valid)
            throw new IllegalStateException("Session invalidated");
    }

    public long getCreationTime()
    {
        checkValid();
        return m_creationTime;
    }

    public String getId()
    {
        return m_id;
    }

    public long getLastAccessedTime()
    {
        checkValid();
        return m_lastAccessedTime;
    }

    public ServletContext getServletContext()
    {
        return m_servletContext;
    }

    public void setMaxInactiveInterval(int interval)
    {
        m_maxInactiveInterval = interval;
    }

    public int getMaxInactiveInterval()
    {
        return m_maxInactiveInterval;
    }

    public javax.servlet.http.HttpSessionContext getSessionContext()
    {
        return null;
    }

    public Object getAttribute(String name)
    {
        checkValid();
        return m_attributes.get(name);
    }

    public Object getValue(String name)
    {
        return getAttribute(name);
    }

    public Enumeration<String> getAttributeNames()
    {
        checkValid();
        return Collections.enumeration(m_attributes.keySet());
    }

    public String[] getValueNames()
    {
        checkValid();
        return m_attributes.keySet().toArray(new String[0]);
    }

    public void setAttribute(String name, Object value)
    {
        checkValid();
        if (value == null)
        {
            removeAttribute(name);
            return;
        }
        Object old = m_attributes.put(name, value);
        // Putting the same object again fires no valueUnbound, but valueBound still fires a second
        // time; replacing A with B fires A.valueUnbound, then B.valueBound.
        if (old != value && old instanceof HttpSessionBindingListener)
            ((HttpSessionBindingListener)old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
        if (value instanceof HttpSessionBindingListener)
            ((HttpSessionBindingListener)value).valueBound(new HttpSessionBindingEvent(this, name, value));
    }

    public void putValue(String name, Object value)
    {
        setAttribute(name, value);
    }

    public void removeAttribute(String name)
    {
        checkValid();
        Object old = m_attributes.remove(name);
        if (old instanceof HttpSessionBindingListener)
            ((HttpSessionBindingListener)old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
    }

    public void removeValue(String name)
    {
        removeAttribute(name);
    }

    public void invalidate()
    {
        checkValid();
        // The names are copied first to get a fixed snapshot, and m_valid is cleared only after
        // the loop, because removeAttribute calls checkValid and would throw on an already invalid
        // session.
        for (String name : m_attributes.keySet().toArray(new String[0]))
            removeAttribute(name);
        m_valid = false;
    }

    public boolean isNew()
    {
        checkValid();
        return m_new;
    }

    public boolean isValid()
    {
        return m_valid;
    }
}
