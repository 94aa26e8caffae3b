/*
 * Action-end callback shared through one static instance: it stamps the entry's end with the
 * current high-resolution counter, attaches the caller's data and marks the entry valid.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.HiResTimeUtil;
import com.talrero.rtl.util.perf.IPerfActionCallback;
import com.talrero.rtl.util.perf.IPerfEntry;

import java.io.Serializable;

public class DefaultActionCallback implements IPerfActionCallback {
    protected static IPerfActionCallback m_callback = new DefaultActionCallback();

    public static IPerfActionCallback callback() { return m_callback; }

    public void actionEnd(IPerfEntry token, Serializable actionData) {
        // The token must be a PerfEntry, or this cast throws ClassCastException.
        PerfEntry entry = (PerfEntry)token;
        entry.setEnd(HiResTimeUtil.getCounterValue());
        entry.setUserData(actionData);
        entry.setValid (true);
    }
}
