package com.talrero.rtl.event.ecs;

/**
 * Registers hooks run when the container shuts down, ordered by priority.
 */
public interface IShutdownSupport {

    /**
     * The container gives the meaning of priority and uses it to order the hooks.
     */
    public void addShutdownHook(Thread thread, Object priority);
}
