/*
 * Adjusts the running Log4j 2 configuration: it applies and writes override property files that
 * change logger levels and appender thresholds, adds and removes appenders, sets logger levels and
 * expands folder masks that contain date, time and host tokens. Override keys travel one way
 * through loadLoggingOverrideParams, which reads the file named by a system property and, on a
 * background thread, hands each key to overrideLoggingConfig, which dispatches to setLoggerLevel
 * or setAppenderFilter. produceLog4JOverrideConfig writes the same key format through
 * override_ProcessMap. Static caches of appenders, logger configs, date and time formats and the
 * host name are built lazily and are shared by every caller.
 */
package com.talrero.rtl.logging;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.Debug;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.filter.CompositeFilter;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.slf4j.LoggerFactory;

public final class LoggingUtils implements ICollectorConstants {
    /**
     * Properties whose keys() returns the keys in sorted order. Because a TreeSet is used, the
     * keys must be mutually comparable; mixing String keys with keys of another type would throw
     * ClassCastException.
     */
    public static final class LogProperties extends Properties {
        private static final long serialVersionUID = 1L;

        @Override
        public synchronized Enumeration<Object> keys() {
            // Sorts a snapshot copy of the key set by natural order, so for example
            // "appender.FILE.threshold" comes before "category.com.foo.priority".
            return Collections.enumeration(new TreeSet<>(super.keySet()));
        }
    }

    ;
    // -----------------------------------------------------------------------------
    public static final String LOGGING_CONFIG_FILE = "rtl.util.Logging.config";
    /**
     * Name of the system property that holds the override file path. Both
     * loadLoggingOverrideParams and produceLog4JOverrideConfig read it.
     */
    public static final String LOGGING_OVERRIDE_FILE = "rtl.util.Logging.override";
    /**
     * Appender name to appender instance, filled on first use by getAppenders from the root logger
     * and from the configs returned by Debug.getCategories.
     */
    public static HashMap<String, AbstractAppender> m_Appenders = null;
    /**
     * Logger config name to logger config, with one entry for each config visited by
     * fillAppenders.
     */
    public static HashMap<String, LoggerConfig> m_Categories = null;
    /**
     * Appender name to the logger config that registered it. When one appender is attached to
     * several configs, the last one registered wins, because each put overwrites the previous
     * entry.
     */
    public static HashMap<String, LoggerConfig> m_Ownership = null;
    public static final String LOG_CATEGORY_NAME = "logCollector";
    /**
     * Folder mask tokens, matched case-insensitively by translateFolderMask; VAR_DELIMS are the
     * separator characters the mask is split on.
     */
    public static String VAR_DATE = "date";
    public static String VAR_HOST = "host";
    public static String VAR_TIME = "time";
    public static String VAR_DELIMS = "/\\";
    public static String VAR_DATE_MASK = "yyyy-MM-dd";
    public static String VAR_TIME_MASK = "HH-mm";
    public static String VAR_HOST_UNKNOWN = "Unknown host";
    /**
     * Created on first use by getDateFormat, getTimeFormat and var_GetHostName, and kept for the
     * life of the class.
     */
    public static SimpleDateFormat m_dateFormat = null;
    public static SimpleDateFormat m_timeFormat = null;
    public static String m_hostName = null;
    private static Logger m_logCategory = null;
    private static org.slf4j.Logger logger = LoggerFactory.getLogger(LoggingUtils.class);

    // --------------------------------------------------------------------------
    public static Logger getLogCategory() {
        if (m_logCategory == null) {
            m_logCategory = Debug.getLogCategory(LOG_CATEGORY_NAME);
        }
        return m_logCategory;
    }

    // --------------------------------------------------------------------------
    private static void appendLine(StringBuffer buffer, String name, Object value) {
        buffer.append(name);
        buffer.append(value);
        buffer.append(Debug.lineSeparator);
    }

    // --------------------------------------------------------------------------
    public static String toString(LogEvent event) {
        // Builds one "label value" line for each event property, each ended by
        // Debug.lineSeparator. The Throwable label ends in CRLF, so the exception message starts
        // on its own line.
        StringBuffer buffer = new StringBuffer(100);
        appendLine(buffer, "Category Name: ", event.getLoggerName());
        appendLine(buffer, "Priority: ", event.getLevel());
        Throwable thrownExc = event.getThrown();
        if (thrownExc != null) {
            appendLine(buffer, "Throwable: \r\n", thrownExc.getMessage());
        }
        appendLine(buffer, "Rendered Message: ", event.getMessage().toString());
        appendLine(buffer, "Time stamp: ", new Date(event.getTimeMillis()));
        appendLine(buffer, "Thread Name: ", event.getThreadName());
        return buffer.toString();
    }

    // --------------------------------------------------------------------------
    public static void resetAppendersCache() {
        // Clearing only the appender map makes the next getAppenders rebuild all three maps from
        // the current configuration. The other two getters simply recreate empty maps.
        m_Appenders = null;
        m_Categories = null;
        m_Ownership = null;
    }

    /**
     * Writes to m_Appenders directly rather than through getAppenders, so m_Appenders must already
     * be non-null. getAppenders creates it before it calls fillAppenders. Every appender is cast
     * to AbstractAppender, so an appender of any other type throws ClassCastException.
     */
    private static void registerAppenders(LoggerConfig loggerConfig) {
        getCategories().put(loggerConfig.getName(), loggerConfig);
        AbstractAppender thisAppender = null;
        Map<String, Appender> appenders = loggerConfig.getAppenders();
        for (Map.Entry<String, Appender> entry : appenders.entrySet()) {
            thisAppender = (AbstractAppender) entry.getValue();
            m_Appenders.put(thisAppender.getName(), thisAppender);
            getOwnership().put(thisAppender.getName(), loggerConfig);
        }
    }

    // --------------------------------------------------------------------------
    private static void fillAppenders() {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        // In Log4j's logger map the root logger config is stored under the empty name.
        LoggerConfig thisCategory = config.getLoggers().get("");
        // register the root first
        registerAppenders(thisCategory);
        // Registered after the root, so for an appender that the root shares with another config,
        // the ownership entry ends up pointing to that other config.
        Map<String, LoggerConfig> loggerConfigs = Debug.getCategories();

        for (Map.Entry<String, LoggerConfig> entry : loggerConfigs.entrySet()) {
            thisCategory = entry.getValue();
            registerAppenders(thisCategory);
        }
    }

    // --------------------------------------------------------------------------
    private static HashMap<String, AbstractAppender> getAppenders() {
        if (m_Appenders == null) {
            // The map is assigned before fillAppenders runs, because registerAppenders writes into
            // m_Appenders directly.
            m_Appenders = new HashMap<>();
            fillAppenders();
        }
        return m_Appenders;
    }

    // --------------------------------------------------------------------------
    private static HashMap<String, LoggerConfig> getCategories() {
        if (m_Categories == null) {
            m_Categories = new HashMap<>();
        }
        return m_Categories;
    }

    // --------------------------------------------------------------------------
    private static HashMap<String, LoggerConfig> getOwnership() {
        if (m_Ownership == null) {
            m_Ownership = new HashMap<>();
        }
        return m_Ownership;
    }

    // --------------------------------------------------------------------------
    public static AbstractAppender getAppenderByName(String appenderName) {
        return getAppenders().get(appenderName);
    }

    // --------------------------------------------------------------------------
    public static Level getCategoryPriority(Logger category) {
        Level priority = category.getLevel();
        if (priority == null) {
            priority = category.getLevel();
        }
        return priority;
    }

    // --------------------------------------------------------------------------
    private static void overrideLoggingConfig(String keyName, String priorityValue) {
        // An empty value leaves the level null. Log4j's Level.toLevel(String) returns DEBUG for a
        // name it does not recognise.
        Level newPriority = null;
        if (!StringTools.isEmpty(priorityValue)) {
            newPriority = Level.toLevel(priorityValue);
        }
        // Matches keys of the form category.<logger>.priority, the form override_ProcessMap
        // writes. For example "category.com.foo.priority" names logger "com.foo".
        String log4jName = StringTools.unwrap(keyName, "category.", ".priority");
        // category
        if (log4jName != null) {
            if (Debug.hasDebugPriority(getLogCategory())) {
                Debug.debug("Category \"" + log4jName + "\" override. Priority: " + priorityValue,
                        getLogCategory());
            }
            // Sets the level first and only then refreshes the loggers, so existing Logger
            // instances pick up the change before java.util.logging is synced from the Log4j
            // level.
            setLoggerLevel(log4jName, newPriority);
            ((LoggerContext) LogManager.getContext(false)).updateLoggers();
            // update java.util.logging also
            java.util.logging.Logger logger = java.util.logging.Logger.getLogger(log4jName);
            syncJuliLoggerLevel(LogManager.getLogger(log4jName), logger);
            return;
        }
        // appender
        log4jName = StringTools.unwrap(keyName, "appender.", ".threshold");
        // A key in neither form is logged as a warning and skipped; the other keys are still
        // processed.
        if (log4jName == null) {
            if (Debug.hasWarnPriority(getLogCategory())) {
                Debug.warn("Unable to process logging override key: " + keyName + ", value: " + priorityValue, getLogCategory());
            }
            return;
        }

        if (Debug.hasDebugPriority(getLogCategory())) {
            Debug.debug("Appender \"" + log4jName + "\" override. Priority: " + priorityValue,
                    getLogCategory());
        }
        // Only appenders attached directly to the root config (name "") are affected. A null
        // level, from an empty value, makes setAppenderFilter do nothing.
        LoggingUtils.setAppenderFilter("", log4jName, newPriority);
    }

    public static void loadLoggingOverrideParams() throws RtlException {
        // With the property unset, overrides are skipped without error.
        String overrideFileName = System.getProperty(LOGGING_OVERRIDE_FILE);
        if (overrideFileName == null) {
            return;
        }
        try {
            // The file is read synchronously, so read failures reach the caller as RtlException.
            // The keys are applied on a new thread, so this method may return before any level has
            // changed.
            final Properties props = FileUtil.loadPropertiesFile(overrideFileName);
            new Thread(() -> {
                String keyName = null;
                String keyValue = null;
                Map.Entry<Object, Object> mapEntry = null;
                // Entries come in Properties hash order, not file order; each key is unique, so
                // the order changes no result.
                Iterator<Map.Entry<Object, Object>> propsIter = props.entrySet().iterator();

                long startTime = System.currentTimeMillis();
                while (propsIter.hasNext()) {
                    mapEntry = propsIter.next();
                    // The casts hold for Properties loaded from a file, where keys and values are
                    // Strings.
                    keyName = (String) mapEntry.getKey();
                    keyValue = (String) mapEntry.getValue();
                    overrideLoggingConfig(keyName, keyValue);
                }
                LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
                // This is called once more after all keys are applied, so loggers reflect every
                // change made by the override file.
                log4jCtx.updateLoggers();
                long totalTime = System.currentTimeMillis() - startTime;
                logger.info("Logging configuration loading took: " + totalTime + "ms");
            }).start();

        } catch (IOException exc) {
            throw new RtlException(exc);
        }
    }

    // --------------------------------------------------------------------------
    public static SimpleDateFormat getDateFormat() {
        if (m_dateFormat == null) {
            // The pattern comes from the log4j.date.pattern system property, or yyyy-MM-dd if it
            // is unset. It is read once; later changes to the property are not seen, because the
            // format is cached.
            String datePattern = System.getProperty("log4j.date.pattern", VAR_DATE_MASK);
            m_dateFormat = new SimpleDateFormat(datePattern);
        }
        return m_dateFormat;
    }

    // --------------------------------------------------------------------------
    public static SimpleDateFormat getTimeFormat() {
        if (m_timeFormat == null) {
            // Same scheme as the date format, using log4j.time.pattern with HH-mm as the default.
            String timePattern = System.getProperty("log4j.time.pattern", VAR_TIME_MASK);
            m_timeFormat = new SimpleDateFormat(timePattern);
        }
        return m_timeFormat;
    }

    // --------------------------------------------------------------------------
    private static String var_GetDate(Date date) {
        return getDateFormat().format(date);
    }

    // --------------------------------------------------------------------------
    private static String var_GetTime(Date date) {
        return getTimeFormat().format(date);
    }

    // --------------------------------------------------------------------------
    private static String var_GetHostName() {
        // The fallback "Unknown host" is cached too, so a failed lookup is not retried.
        if (m_hostName == null) {
            try {
                m_hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException uhe) {
                m_hostName = VAR_HOST_UNKNOWN;
            }
        }
        return m_hostName;
    }

    // --------------------------------------------------------------------------
    public static String translateFolderMask(String folderMask) {
        // Splits the mask on '/' and '\' while keeping the separators as tokens, then swaps each
        // token for its value. For example, with host h1, "logs/host/date" becomes "logs/h1/"
        // followed by today's date in getDateFormat's pattern. All tokens share one instant, so
        // date, time and bracket patterns never disagree across a minute boundary.
        StringBuffer resultBuffer = new StringBuffer();
        String thisToken = null;
        StringTokenizer tokenizer = new StringTokenizer(folderMask, VAR_DELIMS, true);
        Date now = new Date();
        String tokenValue;
        while (tokenizer.hasMoreTokens()) {
            // Trimming also strips spaces around literal segments, so " logs / x" yields "logs/x".
            thisToken = tokenizer.nextToken().trim();
            tokenValue = thisToken;
            // path separators are copied as they are
            if (thisToken.equals("/") || thisToken.equals("\\")) {
                resultBuffer.append(thisToken);
                continue;
            }

            if (thisToken.equalsIgnoreCase(VAR_DATE)) {
                resultBuffer.append(var_GetDate(now));
                continue;
            }

            if (thisToken.equalsIgnoreCase(VAR_TIME)) {
                resultBuffer.append(var_GetTime(now));
                continue;
            }

            if (thisToken.equalsIgnoreCase(VAR_HOST)) {
                resultBuffer.append(var_GetHostName());
                continue;
            }

            // A token that starts with '[' is passed, with "][", to StringTools.removeChars, and
            // the result is used as a SimpleDateFormat pattern for the current time. An invalid
            // pattern throws IllegalArgumentException.
            if (thisToken.startsWith("[")) {
                thisToken = StringTools.removeChars(tokenValue, "][");
                resultBuffer.append(new SimpleDateFormat(thisToken).format(now));
                continue;
            }

            resultBuffer.append(tokenValue);
        }
        return resultBuffer.toString();
    }

    // --------------------------------------------------------------------------
    public static String translateFolderMask(String folderMask, String host, String date, String time) {
        StringBuffer resultBuffer = new StringBuffer();
        String thisToken = null;
        StringTokenizer tokenizer = new StringTokenizer(folderMask, VAR_DELIMS, true);
        Date now = new Date();
        String tokenValue;
        while (tokenizer.hasMoreTokens()) {
            thisToken = tokenizer.nextToken().trim();
            tokenValue = thisToken;
            // path separators are copied as they are
            if (thisToken.equals("/") || thisToken.equals("\\")) {
                resultBuffer.append(thisToken);
                continue;
            }

            if (thisToken.equalsIgnoreCase(VAR_DATE)) {
                resultBuffer.append(date);
                continue;
            }

            if (thisToken.equalsIgnoreCase(VAR_TIME)) {
                resultBuffer.append(time);
                continue;
            }

            if (thisToken.equalsIgnoreCase(VAR_HOST)) {
                resultBuffer.append(host);
                continue;
            }

            if (thisToken.startsWith("[")) {
                thisToken = StringTools.removeChars(tokenValue, "][");
                resultBuffer.append(new SimpleDateFormat(thisToken).format(now));
                continue;
            }

            resultBuffer.append(tokenValue);
        }
        // Appends '/' unless the last character is already '/'. "a/host" with host h1 becomes
        // "a/h1/", while "a\" becomes "a\/". For an empty mask both sides are -1, so "" is
        // returned unchanged.
        if (resultBuffer.lastIndexOf("/") != (resultBuffer.length() - 1)) {
            resultBuffer.append("/");
        }
        return resultBuffer.toString();
    }

    public static void syncJuliLoggerLevel(Logger logger,
                                           java.util.logging.Logger juliLogger) {
        // A null Log4j logger leaves the JUL logger untouched.
        if (logger != null) {
            Level newPriority = logger.getLevel();
            if (Level.ERROR.equals(newPriority)) {
                juliLogger.setLevel(java.util.logging.Level.SEVERE);
            } else if (Level.WARN.equals(newPriority)) {
                juliLogger.setLevel(java.util.logging.Level.WARNING);
            } else if (Level.INFO.equals(newPriority)) {
                juliLogger.setLevel(java.util.logging.Level.INFO);
            } else if (Level.DEBUG.equals(newPriority)) {
                juliLogger.setLevel(java.util.logging.Level.FINE);
            } else if (Level.TRACE.equals(newPriority)) {
                juliLogger.setLevel(java.util.logging.Level.FINEST);
            } else {
                juliLogger.setLevel(java.util.logging.Level.OFF);
            }
        }
    }

    /**
     * @param LoggerName logger name, singular, setup in log4j
     * @param appenderName appender, singular, bound to threshold filter
     * @param level level to set threshold
     */
    public static void setAppenderFilter(final String LoggerName, final String appenderName, final Level level) {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        // getLoggers() is an exact-name lookup with no fallback to an ancestor, so the logger name
        // must match a configured logger.
        LoggerConfig loggerConfig = config.getLoggers().get(LoggerName);
        if (loggerConfig != null && level != null) {
            AbstractAppender appender = (AbstractAppender) loggerConfig.getAppenders().get(appenderName);
            if (appender != null) {
                Filter filter = appender.getFilter();
                if (filter instanceof CompositeFilter) {
                    // Iterates the composite's array while removing, so each ThresholdFilter in it
                    // is removed, not just the first.
                    Filter[] filters = ((CompositeFilter) filter).getFiltersArray();
                    for (Filter f : filters) {
                        if (f instanceof ThresholdFilter) {
                            appender.removeFilter(f);
                        }
                    }
                } else if (filter instanceof ThresholdFilter) {
                    appender.removeFilter(filter);
                }
                // The new filter accepts events at the given level or more severe and denies the
                // rest. With WARN, ERROR events pass and INFO events are dropped.
                appender.addFilter(ThresholdFilter.createFilter(level, Filter.Result.ACCEPT, Filter.Result.DENY));
                ctx.updateLoggers();
            }
        }
    }

    public static Appender getAppenderByName(org.apache.logging.log4j.Logger inLogger, String name) {
        LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
        Configuration config = log4jCtx.getConfiguration();
        // getLoggerConfig returns the closest configured ancestor (the root at worst), so the
        // appender found may belong to a parent config. The result is null when that config has no
        // appender with the name.
        LoggerConfig logCfg = config.getLoggerConfig(inLogger.getName());
        return logCfg.getAppenders().get(name);
    }

    public static Map<String, Appender> getLoggerAppenders(final org.apache.logging.log4j.Logger inLogger) {
        LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
        Configuration config = log4jCtx.getConfiguration();
        // Like the lookup above, this may return the appenders of an ancestor config.
        LoggerConfig logCfg = config.getLoggerConfig(inLogger.getName());
        return logCfg.getAppenders();
    }

    public static Map<String, Appender> getLoggerAppenders(final String loggerName) {
        LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
        Configuration config = log4jCtx.getConfiguration();
        LoggerConfig logCfg = config.getLoggerConfig(loggerName);
        // Returns the appenders only when a config exists for exactly this name; otherwise an
        // empty map, never the ancestor's appenders.
        if (logCfg.getName().equals(loggerName)) {
            return logCfg.getAppenders();
        } else {
            return Collections.emptyMap();
        }
    }

    public static List<AppenderRef> getLoggerAppenderRefs(final org.apache.logging.log4j.Logger inLogger) {
        LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
        Configuration config = log4jCtx.getConfiguration();
        // The references come from the closest configured ancestor when the logger has no config
        // of its own.
        LoggerConfig logCfg = config.getLoggerConfig(inLogger.getName());
        return logCfg.getAppenderRefs();
    }

    public static void removeAppender(final String inLoggerName, final String inAppenderName) {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        LoggerConfig logCfg = config.getLoggerConfig(inLoggerName);
        // Only a config named exactly inLoggerName is changed; an appender on an ancestor is left
        // alone.
        if (logCfg.getName().equals(inLoggerName)) {
            Map<String, Appender> apps = logCfg.getAppenders();
            if (apps.keySet().contains(inAppenderName)) {
                Appender targetApp = apps.get(inAppenderName);
                // The appender is detached first and then stopped, so this config no longer routes
                // events to it once it stops.
                logCfg.removeAppender(inAppenderName);
                targetApp.stop();
                ctx.updateLoggers();
            }
        }
    }

    public static void addAppender(final org.apache.logging.log4j.Logger inLogger, final Appender inAppender,
                                   Level inLevel) {
        LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
        Configuration config = log4jCtx.getConfiguration();
        String loggerName = inLogger.getName();
        LoggerConfig logCfg = config.getLoggerConfig(loggerName);
        final String appName = inAppender.getName();
        // An exact config keeps its settings; an appender with the same name is removed so that
        // the new instance replaces it.
        if (logCfg.getName().equals(loggerName)) {
            if (logCfg.getAppenders().containsKey(appName)) {
                logCfg.removeAppender(appName);
            }
        } else {
            // With no exact config, a new one is created at inLevel and marked non-additive, so
            // its events do not also reach the ancestors' appenders. inLevel is used only on this
            // path.
            final AppenderRef[] refs = new AppenderRef[]{};
            logCfg = LoggerConfig.createLogger(false, inLevel, loggerName, "true", refs, (Property[]) null, config,
                    (Filter) null);
            logCfg.setAdditive(false);
            config.addLogger(loggerName, logCfg);
        }
        // Added with no level or filter of its own, so every event that passes the config's level
        // reaches the appender.
        logCfg.addAppender(inAppender, null, null);
        log4jCtx.updateLoggers();
    }

    public static void setLoggerLevel(final String inLoggerName, final Level inLevel) {
        LoggerConfig logCfg;
        // "root" is accepted as an alias for Log4j's root config name "".
        String loggerName = (inLoggerName.equals("root")) ? "" : inLoggerName;
        LoggerContext log4jCtx = (LoggerContext) LogManager.getContext(false);
        Configuration config = log4jCtx.getConfiguration();
        logCfg = config.getLoggerConfig(loggerName);
        if (!loggerName.equals(logCfg.getName())) { // got the closest ancestor, not the logger itself
            // Configurator.setLevel creates a config for the name when none exists. It is looked
            // up again, and the method gives up if there is still no exact match.
            Configurator.setLevel(loggerName, inLevel);
            logCfg = config.getLoggerConfig(loggerName);
            if (!loggerName.equals(logCfg.getName())) {
                return;
            }
        }
        if (!logCfg.getName().equals(loggerName)) {
            final AppenderRef[] refs = new AppenderRef[]{};
            logCfg = LoggerConfig.createLogger(false, inLevel, loggerName, "true", refs, (Property[]) null, config,
                    (Filter) null);
            config.addLogger(loggerName, logCfg);
            logCfg.start();
            logCfg.setAdditive(true);
        } else {
            // Only the LoggerConfig is changed; overrideLoggingConfig calls updateLoggers
            // afterwards so that existing Logger instances pick up the level.
            logCfg.setLevel(inLevel);
        }
    }

    /**
     * Returns the level of the first ThresholdFilter on the appender, or the logger's level when
     * there is none. An appender with a WARN threshold under a DEBUG logger gives WARN.
     */
    public static Level getAppenderFilterLevel(final Logger logger, AbstractAppender appender) {
        if (appender != null) {
            Filter filter = appender.getFilter();
            if (filter != null) {
                if (filter instanceof CompositeFilter) {
                    Filter[] filters = ((CompositeFilter) filter).getFiltersArray();
                    for (Filter f : filters) {
                        if (f instanceof ThresholdFilter) {
                            return ((ThresholdFilter) f).getLevel();
                        }
                    }
                } else if (filter instanceof ThresholdFilter) {
                    return ((ThresholdFilter) filter).getLevel();
                }
            }
        }
        return logger.getLevel();
    }

    /**
     * Wraps each key in the form overrideLoggingConfig parses. Key "com.foo" with isCategory true
     * becomes "category.com.foo.priority", and "FILE" for appenders becomes
     * "appender.FILE.threshold". Values are stored unchanged; being a Hashtable, Properties
     * rejects null values with NullPointerException.
     */
    public static void override_ProcessMap(final Map<?, ?> keysMap,
                                           final boolean isCategory, final LogProperties configMap) {
        String sWrapPrefix = isCategory ? "category." : "appender.";
        String sWrapPostfix = isCategory ? ".priority" : ".threshold";
        keysMap.forEach((k, v) -> configMap.put(String.format("%s%s%s", sWrapPrefix, k, sWrapPostfix), v));
    }

    public static void produceLog4JOverrideConfig(Map<?, ?> categoryMap,
                                                  Map<?, ?> appenderMap) throws IOException {
        getLogCategory().debug("LoggingService -> producing Log4J override configuration");
        // The prefixes differ, so category and appender keys never collide in one map.
        final LogProperties configMap = new LogProperties();
        override_ProcessMap(categoryMap, true, configMap);
        override_ProcessMap(appenderMap, false, configMap);
        // The file path comes from the same system property that loadLoggingOverrideParams reads,
        // and the stream is closed when the block ends.
        try (final OutputStream os = FileUtil.getPersistentStream(System.getProperty(LOGGING_OVERRIDE_FILE))) {
            configMap.store(os, "");
        }
        getLogCategory().debug("LoggingService -> override configuration persisted successfully");
    }

    public static void initLogging(final String configFile) throws IOException, RtlException {
        // A null or empty name does nothing. Otherwise the source is copied to a fresh temporary
        // file, and that copy is what Log4j gets.
        if (StringTools.notEmpty(configFile)) {
            FileUtil.init();
            Path tempCfg = Paths.get(FileUtil.getTempFile("properties"));
            Files.createDirectories(tempCfg.getParent());
            // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if the
            // temporary path already exists.
            Files.copy(FileUtil.getInputStream(configFile), tempCfg);
            initLogging(tempCfg);
        }
    }

    public static void initLogging(final URI configFile) {
        // Setting the config location makes the Log4j context reconfigure from that URI.
        if (configFile != null) {
            ((LoggerContext) LogManager.getContext()).setConfigLocation(configFile);
        }
    }

    public static void initLogging(final Path tempCfg) {
        if (tempCfg != null) {
            // Inside OSGi the location is set on the context directly; outside it, the path is
            // added to the system property that Log4j reads.
            if (RuntimeUtil.isInOsgiRuntime()) { // OSGi runtime
                ((LoggerContext) LogManager.getContext()).setConfigLocation(tempCfg.toUri());
            } else { // outside OSGi
                String log4jConfigPaths = System.getProperty("log4j.configurationFile");
                final String configurationPath = tempCfg.toFile().getAbsolutePath();
                // The path is appended to any existing comma-separated list, so existing "a.xml"
                // becomes "a.xml,<tempCfg>", and each call adds another path.
                log4jConfigPaths = StringTools.isEmpty(log4jConfigPaths) ? configurationPath : (log4jConfigPaths + "," + configurationPath);
                System.setProperty("log4j.configurationFile", log4jConfigPaths);
                // The Log4j properties cache is reloaded so that reconfigure sees the new property
                // value.
                PropertiesUtil.getProperties().reload();
                ((LoggerContext) LogManager.getContext()).reconfigure();
            }
        }
    }

    public static boolean isRootLogger(org.apache.logging.log4j.Logger logger) {
        // Log4j names its root logger with the empty string.
        return StringTools.equals(logger.getName(), "", false); // log4j
    }

}
