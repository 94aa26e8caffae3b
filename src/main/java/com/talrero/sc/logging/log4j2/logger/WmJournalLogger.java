/*
 * Writes journal messages through a log4j2 logger. log checks the level first and builds the text
 * only for enabled levels. format takes the catalog pattern for the message ID when there is one
 * and fills it with MessageFormat; otherwise it joins the arguments.
 */
package com.talrero.sc.logging.log4j2.logger;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A journal logger: messages are logged by message ID, formatted with the pattern the message
 * catalog (a resource bundle) holds for the ID; without a catalog entry the arguments are logged
 * as they are, separated by blanks.
 */
public class WmJournalLogger
{
    private final Logger m_log4jLogger;
    private final ResourceBundle m_messages;

    public WmJournalLogger(String name)
    {
        // Without a catalog, format always joins the arguments.
        this(LogManager.getLogger(name), null);
    }

    public WmJournalLogger(Logger log4jLogger, ResourceBundle messages)
    {
        m_log4jLogger = log4jLogger;
        m_messages = messages;
    }

    public Logger getLog4jLogger()
    {
        return m_log4jLogger;
    }

    public boolean isTraceEnabled()
    {
        return m_log4jLogger.isTraceEnabled();
    }

    public boolean isDebugEnabled()
    {
        return m_log4jLogger.isDebugEnabled();
    }

    public boolean isInfoEnabled()
    {
        return m_log4jLogger.isInfoEnabled();
    }

    public void log(Level level, String messageID, Object[] args)
    {
        // The level check comes before format, so the work of building text for disabled levels is
        // skipped.
        if (!m_log4jLogger.isEnabled(level))
            return;
        m_log4jLogger.log(level, format(messageID, args));
    }

    protected String format(String messageID, Object[] args)
    {
        String pattern = null;
        if (m_messages != null && messageID != null)
        {
            try
            {
                pattern = m_messages.getString(messageID);
            }
            catch (MissingResourceException e)
            {
                // A missing key is handled like a missing catalog: the arguments are joined
                // instead.
                pattern = null;
            }
        }
        if (pattern != null)
            return args == null ? pattern : MessageFormat.format(pattern, args);
        StringBuilder sb = new StringBuilder();
        if (args != null)
        {
            for (Object arg : args)
            {
                // A blank goes only before arguments after the first non-empty text: ["a", 3,
                // null] gives "a 3 null", but a leading "" adds no blank. Null args give "".
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
