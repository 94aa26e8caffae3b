/*
 * Caches one client session per endpoint string. The first getSession for an endpoint builds a
 * proxy context, lets every listener configure it, wraps it in a session, announces that session,
 * and stores it. Later calls return the stored session until removeSession or clear drops it,
 * after which the next call builds a fresh one.
 */
package com.talrero.caf.wsclient.session;

import electric.glue.context.ProxyContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates and keeps the client sessions, one per endpoint, and tells the registered listeners
 * about new sessions.
 */
public class WSSessionManager
{
    private final List<IWSSessionListener> m_listeners = new CopyOnWriteArrayList<IWSSessionListener>();
    /**
     * ConcurrentHashMap rejects null keys, so getSession(null) throws.
     */
    private final Map<String, IWSClientSession> m_sessions = new ConcurrentHashMap<String, IWSClientSession>();

    public void registerListener(IWSSessionListener listener)
    {
        if (listener != null && !m_listeners.contains(listener))
            m_listeners.add(listener);
    }

    public void unregisterListener(IWSSessionListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * The session for the endpoint, created (with a new proxy context) on first use.
     */
    public IWSClientSession getSession(String endpoint)
    {
        // computeIfAbsent calls createSession at most once per absent key, so concurrent first
        // calls share one session; the listeners run while the entry is being computed.
        return m_sessions.computeIfAbsent(endpoint, this::createSession);
    }

    protected IWSClientSession createSession(String endpoint)
    {
        ProxyContext context = new ProxyContext();
        // Listeners see the context before any session wraps it, so interceptors they add are in
        // place before onSessionCreated is called.
        for (IWSSessionListener l : m_listeners)
            l.onProxyContextCreated(context);
        IWSClientSession session = new Session(endpoint, context);
        for (IWSSessionListener l : m_listeners)
            l.onSessionCreated(session);
        return session;
    }

    public void removeSession(String endpoint)
    {
        m_sessions.remove(endpoint);
    }

    public void clear()
    {
        m_sessions.clear();
    }

    private static class Session implements IWSClientSession
    {
        private final String m_endpoint;
        private final ProxyContext m_context;
        /**
         * Taken when the session object is built, which is the moment getSession first creates it.
         */
        private final long m_created = System.currentTimeMillis();

        Session(String endpoint, ProxyContext context)
        {
            m_endpoint = endpoint;
            m_context = context;
        }

        public String getEndpoint()
        {
            return m_endpoint;
        }

        public ProxyContext getProxyContext()
        {
            return m_context;
        }

        public long getCreationTime()
        {
            return m_created;
        }
    }
}
