/*
 * Log4j 2 appender plugin, built from configuration through createAppender with a name and an
 * optional filter. It passes each appended LogEvent to the callbacks registered in code.
 */
package com.talrero.management.jmx;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

@Plugin(
        name = "Log4JMXAppender",
        category = "Core",
        elementType = "appender",
        printObject = true
)
public class Log4JMXAppender extends AbstractAppender {
    protected Log4JMXAppender(final String name, final Filter filter) {
        // Passes a null layout; events reach callbacks as LogEvent objects, not formatted text.
        super(name, filter, null);
    }

    @PluginFactory
    public static Log4JMXAppender createAppender(
            @PluginAttribute("name") String name,
            @PluginElement("Filter") Filter filter) {
        return new Log4JMXAppender(name, filter);
    }

    public interface ILog4JMXAppenderCallback {
        void onEvent(LogEvent event);
    }

    /**
     * Callbacks run in registration order. A callback registered twice runs twice, and unregister
     * removes one occurrence.
     */
    private List<ILog4JMXAppenderCallback> callbacks = new ArrayList<ILog4JMXAppenderCallback>();

    public void register(ILog4JMXAppenderCallback callback) {
        callbacks.add(callback);
    }

    public void unregister(ILog4JMXAppenderCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * An exception thrown by a callback stops delivery of that event to the callbacks after it.
     */
    public void append(final LogEvent event) {
        for (ILog4JMXAppenderCallback callback : callbacks) {
            callback.onEvent(event);
        }
    }
}
