/*
 * Process-wide fan-out of log events: each fire call passes the message to every registered
 * listener, in registration order, on the calling thread.
 */
package com.talrero.caf.wsclient.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the web service client's log messages to the registered listeners. Categories are
 * "DEBUG", "INFO", "WARN" and "ERROR".
 */
public class LogHandler
{
    private static final LogHandler s_instance = new LogHandler();

    /**
     * Copy-on-write lets listeners be added or removed while an event is being delivered; each
     * loop iterates a snapshot of the list.
     */
    private final List<ILogListener> m_listeners = new CopyOnWriteArrayList<ILogListener>();

    public static LogHandler getInstance()
    {
        return s_instance;
    }

    public void addListener(ILogListener listener)
    {
        // Null and duplicate listeners are ignored, so a listener added twice still gets each
        // event once.
        if (listener != null && !m_listeners.contains(listener))
            m_listeners.add(listener);
    }

    public void removeListener(ILogListener listener)
    {
        m_listeners.remove(listener);
    }

    public void fireLogEvent(String category, String module, String logMessage)
    {
        // A listener that throws stops delivery to later listeners, and the exception reaches the
        // caller.
        for (ILogListener l : m_listeners)
            l.onLogEvent(category, module, logMessage);
    }

    public void fireLogEvent(String category, String module, String logMessage, Throwable t)
    {
        for (ILogListener l : m_listeners)
            l.onLogEvent(category, module, logMessage, t);
    }
}
