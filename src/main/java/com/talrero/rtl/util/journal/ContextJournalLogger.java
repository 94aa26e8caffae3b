package com.talrero.rtl.util.journal;

import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;

/**
 * The journal logger used on the current thread: the one set for the thread, else the default.
 */
public class ContextJournalLogger {

    private static volatile WmJournalLogger s_default;
    /**
     * The value stays on the thread until it is removed. Pass the previous logger that
     * setContextJournalLogger returns back to it when done, so a pooled thread does not keep the
     * logger.
     */
    private static final ThreadLocal<WmJournalLogger> s_context = new ThreadLocal<>();

    public static WmJournalLogger getContextJournalLogger() {
        WmJournalLogger logger = s_context.get();
        return logger != null ? logger : s_default;
    }

    /**
     * Sets the logger for the current thread (null removes it) and returns the one set before.
     */
    public static WmJournalLogger setContextJournalLogger(WmJournalLogger logger) {
        WmJournalLogger old = s_context.get();
        if (logger == null)
            s_context.remove();
        else
            s_context.set(logger);
        return old;
    }

    public static void setDefaultJournalLogger(WmJournalLogger logger) {
        s_default = logger;
    }

    /**
     * Forgets the default logger and the one of the current thread.
     */
    public static void reset() {
        s_default = null;
        // Only the calling thread's logger is removed; other threads keep theirs.
        s_context.remove();
    }
}
