package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.HiResTimeUtil;
import com.talrero.rtl.util.perf.IPerfActionCallback;
import com.talrero.rtl.util.perf.IPerfEntry;

import java.io.Serializable;

/**
 * Same steps as DefaultActionCallback: stamp the high-resolution end counter, store the action
 * data and mark the entry valid.
 */
public class OOBActionCallback implements IPerfActionCallback {
    protected static IPerfActionCallback m_callback = new OOBActionCallback();

    public static IPerfActionCallback callback() { return m_callback; }

    /**
     * This method is called by the underlying service when an action is finished.
     * @param token is the IPerfEntry object associated with this action before.
     * @param actionData is an object representing the data passed in upon finishing the action.
     */
    public void actionEnd(IPerfEntry token, Serializable actionData) {
        PerfEntry entry = (PerfEntry)token;
        entry.setEnd(HiResTimeUtil.getCounterValue());
        entry.setUserData(actionData);
        // Valid is set last, after the end counter and data are in place.
        entry.setValid(true);
    }
}
