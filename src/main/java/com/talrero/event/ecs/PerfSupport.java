/*
 * Forwards performance timing calls to PerfUtil: actionInit returns a key, which actionStart and
 * actionEnd then take to mark the timed action.
 */
package com.talrero.event.ecs;

import com.talrero.rtl.event.ecs.IPerfSupport;
import com.talrero.rtl.util.PerfUtil;

/**
 * Perf event support to be invoked during timed actions.
 * 
 */
public class PerfSupport implements IPerfSupport {

    public void actionEnd(Object key) {
        PerfUtil.actionEnd(key);
    }

    public Object actionInit(String category, String action) {
        return PerfUtil.actionInit(category, action);
    }
    
    public void actionStart(Object key) {
        PerfUtil.actionStart(key);  
    }
}
