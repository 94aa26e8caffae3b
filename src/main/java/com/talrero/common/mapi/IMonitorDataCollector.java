package com.talrero.common.mapi;

/**
 * Accepts monitoring events for analysis.
 */
public interface IMonitorDataCollector
{
    /**
     * Any failure surfaces as a checked Exception the caller must handle.
     */
    public void addEvent(Event event) throws Exception;
}
