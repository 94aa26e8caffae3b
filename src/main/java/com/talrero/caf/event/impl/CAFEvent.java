/*
 * Stores the web application ID of an event and offers static shortcuts that forward listener
 * registration and removal to the ICAFEvent registries. The add and remove overloads choose the
 * asynchronous or synchronous registry by listener type. Queue listeners get their own method
 * names because they take the same IListener type as add.
 */
package com.talrero.caf.event.impl;

import com.talrero.caf.event.ICAFEvent;
import com.talrero.rtl.event.Event;
import com.talrero.rtl.event.IEvent;

/**
 * Base of CAF events, with the registration of CAF event listeners.
 */
public abstract class CAFEvent extends Event implements ICAFEvent
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until setWebAppID is called.
     */
    protected String m_webAppID;

    public String getWebAppID()
    {
        return m_webAppID;
    }

    public void setWebAppID(String webAppID)
    {
        m_webAppID = webAppID;
    }

    public static void add(ICAFEvent.IListener listener, Class<? extends IEvent> eventClass)
    {
        ICAFEvent.Listeners.add(listener, eventClass);
    }

    public static void remove(ICAFEvent.IListener listener, Class<? extends IEvent> eventClass)
    {
        ICAFEvent.Listeners.remove(listener, eventClass);
    }

    public static void add(ICAFEvent.ISynchronousListener listener, Class<? extends IEvent> eventClass)
    {
        ICAFEvent.SynchronousListeners.add(listener, eventClass);
    }

    public static void remove(ICAFEvent.ISynchronousListener listener, Class<? extends IEvent> eventClass)
    {
        ICAFEvent.SynchronousListeners.remove(listener, eventClass);
    }

    /**
     * A separate name is needed because an add overload with these parameters would clash with
     * add(IListener, Class).
     */
    public static void addQueueListener(ICAFEvent.IListener listener, Class<? extends IEvent> eventClass)
    {
        ICAFEvent.QueueListeners.add(listener, eventClass);
    }

    public static void removeQueueListener(ICAFEvent.IListener listener, Class<? extends IEvent> eventClass)
    {
        ICAFEvent.QueueListeners.remove(listener, eventClass);
    }
}
