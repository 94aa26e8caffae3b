/*
 * Collects callbacks in a static list shared by all instances. init runs them in the order they
 * were added, and shutdown clears the list, so callbacks must be added again before the next init.
 */
package com.talrero.rtl.msg.jms;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Allows programmatically initiate an action when this initializable is run:
 * all registered callbacks are invoked on init.
 */
public class FlushStartupMessages implements IInitializable {

    protected static List<IFlushStartupMessagesCallback> m_callBackList = new ArrayList<IFlushStartupMessagesCallback>();

    public static void addCallback(IFlushStartupMessagesCallback flushStartupMessagesCallback) {
        // Duplicates are kept, so a callback added twice runs twice on each init.
        m_callBackList.add(flushStartupMessagesCallback);
    }

    public void init(IComponentData data, String phase) throws InitializationException {
        Iterator<IFlushStartupMessagesCallback> it = m_callBackList.iterator();
        while (it.hasNext()) {
            // An exception thrown by a callback propagates out of init, and the remaining
            // callbacks are skipped.
            it.next().flushStartupMessagesCallback();
        }        
    }
    
    public void shutdown() {
        m_callBackList.clear();
    }

    public interface IFlushStartupMessagesCallback {
        public void flushStartupMessagesCallback();
    }
}
