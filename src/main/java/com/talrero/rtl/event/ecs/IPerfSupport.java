package com.talrero.rtl.event.ecs;

/**
 * Performance tracking of event delivery.
 */
public interface IPerfSupport {

    /**
     * The key returned is what actionStart and actionEnd expect.
     */
    public Object actionInit(String category, String action);

    public void actionStart(Object key);

    public void actionEnd(Object key);
}
