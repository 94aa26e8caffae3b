package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfActionCallback;
import com.talrero.rtl.util.perf.IPerfEntry;

import java.io.Serializable;

/**
 * Completes an action by marking its entry valid only: no end counter is stamped and actionData is
 * ignored. The token must be a PerfEntry.
 */
public class IncrementActionCallback implements IPerfActionCallback {
    /**
     * Single shared instance handed out by callback().
     */
    protected static IPerfActionCallback m_callback = new IncrementActionCallback();

    public static IPerfActionCallback callback() { return m_callback; }

    /**
     * This method is called by the underlying service when an action is finished.
     * @param token is the IPerfEntry object associated with this action before.
     * @param actionData is an object representing the data passed in upon finishing the action.
     */
    public void actionEnd(IPerfEntry token, Serializable actionData) {
        ((PerfEntry)token).setValid(true);
    }
}
