/*
 * Starts a Log4j 2 context from a configuration written to a temporary file, which declares a
 * Log4JMXAppender behind a WARN threshold filter. It checks that a registered callback sees only
 * the events that pass the filter, and nothing after it is unregistered. The packages attribute
 * lets Log4j find the appender plugin in this package, and the finally block shuts the context
 * down.
 */
package com.talrero.management.jmx;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Log4JMXAppenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appenderDeclaredInConfigurationPassesEventsToCallbacks() throws Exception {
        File config = tmp.newFile("log4j2-test.xml");
        Files.write(config.toPath(), ("<Configuration packages='com.talrero.management.jmx'>\n"
            + " <Appenders><Log4JMXAppender name='jmx'><ThresholdFilter level='WARN'/></Log4JMXAppender></Appenders>\n"
            + " <Loggers><Root level='info'><AppenderRef ref='jmx'/></Root></Loggers>\n"
            + "</Configuration>\n").getBytes(StandardCharsets.UTF_8));
        LoggerContext ctx = Configurator.initialize("jmxtest", null, config.toURI());
        try {
            Log4JMXAppender appender = ctx.getConfiguration().getAppender("jmx");
            List<String> seen = new ArrayList<String>();
            // Records the level and the formatted message, so the {} placeholder shows up
            // substituted.
            Log4JMXAppender.ILog4JMXAppenderCallback callback = (LogEvent e) ->
                seen.add(e.getLevel() + ":" + e.getMessage().getFormattedMessage());
            appender.register(callback);

            ctx.getLogger("portal.test").warn("disk {} full", "C:");
            // Passes the root level info but is dropped by the WARN threshold filter.
            ctx.getLogger("portal.test").info("below threshold");
            appender.unregister(callback);
            // Must not reach the removed callback.
            ctx.getLogger("portal.test").error("after unregister");

            List<String> expected = new ArrayList<String>();
            expected.add(Level.WARN + ":disk C: full");
            assertEquals(expected, seen);
        } finally {
            Configurator.shutdown(ctx);
        }
    }
}
