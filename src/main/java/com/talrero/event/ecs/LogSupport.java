package com.talrero.event.ecs;

import com.talrero.rtl.event.ecs.ILogSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging of the event container: events are logged through the common (SLF4J) loggers.
 */
public class LogSupport implements ILogSupport
{
    /**
     * The category is used as the SLF4J logger name, so configuration applies per category.
     */
    public Logger getLogger(String category)
    {
        return LoggerFactory.getLogger(category);
    }
}
