/*
 * Routes CAF log calls to one SLF4J logger named com.talrero.caf and picks its method from an
 * integer level. The shorter overloads default to the error level or to no throwable.
 */
package com.talrero.caf.faces.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging shorthand for the CAF faces code.
 */
public class LogUtils
{
    public static final int LEVEL_TRACE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    private static final Logger logger = LoggerFactory.getLogger("com.talrero.caf");

    public static void log(Throwable t)
    {
        // Uses the throwable's own message as the log text, which may be null.
        log(LEVEL_ERROR, t.getMessage(), t);
    }

    public static void log(String message, Throwable t)
    {
        log(LEVEL_ERROR, message, t);
    }

    public static void log(int level, String message)
    {
        log(level, message, null);
    }

    /**
     * Any level outside 0 to 3, such as 4 or -1, falls to the default branch and logs as error.
     */
    public static void log(int level, String message, Throwable t)
    {
        switch (level)
        {
            case LEVEL_TRACE: logger.trace(message, t); break;
            case LEVEL_DEBUG: logger.debug(message, t); break;
            case LEVEL_INFO: logger.info(message, t); break;
            case LEVEL_WARN: logger.warn(message, t); break;
            default: logger.error(message, t);
        }
    }
}
