package com.talrero.rtl.util;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.debug.DebugException;
import com.talrero.rtl.debug.StackTrace;
import com.talrero.rtl.logging.LoggingFolderManager;
import com.talrero.rtl.logging.LoggingUtils;
import com.talrero.rtl.util.journal.ContextJournalLogger;
import com.talrero.sc.logging.log4j2.logger.WmJournalLogger;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.message.MessageFactory;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.LoggerFactory;

/**
 * The Debug class provides static wrappers for Log4J logging and assertion
 * methods and redirects java.util.logging output to Log4J.
 */
@Deprecated
@Component(service = IInitializable.class, property = {
    "name:String=Debug",
    "configFile:String=config:/logging.properties"
}, immediate = true)
public class Debug implements IInitializable
{
    private org.slf4j.Logger logger = LoggerFactory.getLogger(getClass());

    public Debug()
    {
    }

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Activating service");
        }
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
        init(data, "services");
    }

    @Deactivate
    protected void deactivate()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Deactivating service");
        }
        shutdown();
    }

    /** Debug code. */
    static public final String ERROR_KEY = "001";

    /** Debug code. */
    static public final String MESSAGE_KEY = "002";

    /** System property that enables/disables automatic logging initialization.*/
    public static final String INIT_LOGGING_PROP = Debug.class.getName() + ".initLogging";

    /** Some constants.*/
    static public final String DOT_SIGN = ".";
    static public final String SQUARE_OPEN_BRACKET = "[";
    static public final String SQUARE_CLOSE_BRACKET = "]";
    static public final String EQUALS_SIGN = "=";
    static public final String EMPTY_STRING = "";
    static public final String NULL_STRING = "null";
    static public final String DEFAULT_ASSERT_MSG = "Assertion failed.";
    static public final String DEFAULT_CAUGHT_THROWABLE_MSG = "Caught throwable: ";
    static final String DEFAULT_DEBUG_INITIALIZED_MSG = "Logging configured successfully.";

    /** Category where all messages will be logged.
    * Can be null at any time. */
    private static Logger m_logCategory = null;

    /** Flag indicating whether RtlExceptions with expected flag set should be treated as "normal" exceptions. */
    private static boolean m_ShowExpectedExceptions = false;

    // logging config parameters list

    /** The name of parameter that defines the directory for log4j log files.*/
    public static final String LOGGING_DIR = "log4j.logging.dir";
    /** The name of parameter that defines the maximum size of log4j log file.*/
    public static final String LOGGING_FILE_SIZE = "log4j.file.size";
    /** The name of parameter that defines whether to append newly created log files.*/
    public static final String LOGGING_APPEND_FILE = "log4j.append.file";
    /** The name of parameter that defines the default message pattern for log4j.*/
    public static final String LOGGING_MSG_PATTERN = "log4j.message.pattern";
    /** The name of parameter that defines the default message pattern for
     * g8d events in mws logging.*/
    public static final String DEFAUL_G8D_EVENT_LAYOUT = "log4j.message.defaultg8devent";
    /** The name of parameter that defines logging folder class for MWS logging folder.*/
    public static final String LOGGING_FOLDER_CLASS = "log4j.folder.class";
    /** The name of parameter that determines unified pattern for all log folders of the product.*/
    public static final String LOGGING_FOLDER_MASK = "log4j.folder.mask";
    /** The name of parameter that defines the max number of logging folders stored at a time.*/
    public static final String LOGGING_FOLDER_COUNT = "log4j.folder.count";
    /** The name of parameter that defines whether logging is allowed to send emails.*/
    public static final String LOGGING_SEND_EMAILS = "log4j.send.emails";
    /** The name of parameter that defines time format pattern for log4j.*/
    public static final String LOGGING_TIME_PATTERN = "log4j.time.pattern";
    /** The name of parameter that defines date format pattern for log4j.*/
    public static final String LOGGING_DATE_PATTERN = "log4j.date.pattern";
    /** The name of parameter that disables the logging for the period.*/
    public static final String LOGGING_QUIET_MODE = "log4j.quiet.mode";

    private static final String DEFAULT_LOG_LEVEL = "log4j.default.log.level";

    /** The marker for the default location for loging dir: "logs:/".*/
    public static final String LOG_DEFAULT = "logs:/";

    /** The flag indicating whether this class has initialized.*/
    public static boolean hasInitialized = false;

    private Handler activeHandler;

    private List<Handler> oldHandlers = new ArrayList<Handler>();

    private Level handlerLevel = Level.FINEST;

    private Level rootLevel = Level.FINEST;

    /**
     * @param componentData
     * @throws InitializationException
     */
    public void init(IComponentData componentData, String whenToInitialize) throws InitializationException
    {
        // Runs only once until shutdown clears hasInitialized, so repeated activation does not
        // stack handlers or reconfigure Log4J.
        if (!hasInitialized)
        {
            // cleared so that initLoggingSystem determines the logging folder again
            System.setProperty(LOGGING_DIR, "");

            // Log4J must be configured before the redirect below, so that the debug and warn calls
            // in this block have a category to write to.
            initLoggingSystem(componentData);

            try
            {
                debug("Redirecting java.util.logging to Log4J...");
                final java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");

                // replace the installed handlers, they are restored on shutdown
                for (Handler handler : rootLogger.getHandlers())
                {
                    oldHandlers.add(handler);
                    rootLogger.removeHandler(handler);
                }
                // Handler and root levels default to FINEST so that java.util.logging passes every
                // record on; the real filtering is left to the Log4J levels copied below.
                activeHandler = new JuliToLog4jHandler();
                activeHandler.setLevel(handlerLevel);
                rootLogger.addHandler(activeHandler);
                rootLogger.setLevel(rootLevel);
                // copy levels for all current loggers
                LoggingUtils.syncJuliLoggerLevel(org.apache.logging.log4j.LogManager.getRootLogger(), rootLogger);
                // The cast needs the log4j-core LoggerContext; any other context implementation
                // throws here, and the catch below only warns about it.
                Collection <org.apache.logging.log4j.core.Logger> currentLoggers = ((LoggerContext)org.apache.logging.log4j.LogManager.getContext()).getLoggers();
                for (org.apache.logging.log4j.Logger loger : currentLoggers)
                {
                    // get corresponding JUL logger
                    java.util.logging.Logger localLogger = java.util.logging.Logger.getLogger(loger.getName());
                    LoggingUtils.syncJuliLoggerLevel(loger, localLogger);
                }

                final java.util.logging.Logger thisLogger = java.util.logging.Logger.getLogger(Debug.class.getName());

                thisLogger.info("Started sending JDK log messages to Log4J");
            }
            catch (Exception exc) // catch all exception we cannot track root cause of failure easily
            {
                // A failed redirect does not stop initialization: hasInitialized is still set
                // below and logging keeps working without JUL forwarding.
                warn("Failed to start sending java.util.Logging messages to log4j.", exc);
            }

            hasInitialized = true;
        }
    }

    // Undoes init: puts the saved JUL handlers back and resets every static and instance field to
    // its start value, so a later init runs the full setup again.
    public void shutdown()
    {
        final java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
        // return everything back to the java.util.logging
        rootLogger.removeHandler(activeHandler);
        for (Handler oldHandler : oldHandlers)
        {
            rootLogger.addHandler(oldHandler);
        }
        info("Stopped sending JDK log messages to Log4j");

        // With the category cleared, the static helpers fall back to printing on System.out or
        // System.err until logging is initialized again.
        m_logCategory = null;
        ContextJournalLogger.reset();
        m_ShowExpectedExceptions = false;
        hasInitialized = false;
        activeHandler = null;
        oldHandlers.clear();
        handlerLevel = Level.FINEST;
        rootLevel = Level.FINEST;
    }

    public static void initLoggingSystem(IComponentData componentData) throws InitializationException
    {
        try
        {
            // Read before loadToSystemProperties, so a value set on the JVM command line wins over
            // one the config file puts into the same property.
            final String LOGGING_CONFIG_FILE_CUSTOM = System.getProperty("rtl.util.Logging.config", null);
            String loggingConfigFile = componentData.getConfigFile();

            // logging initialization disabled: log through the context journal logger
            if ("false".equals(System.getProperty(INIT_LOGGING_PROP)) && !com.talrero.portal.system.PortalSystem.isTELibrary())
            {
                String dateFormat = System.getProperty(LOGGING_MSG_PATTERN, ""); //$NON-NLS-1$
                // Date and time are shown only when a message pattern is configured; that same
                // pattern is passed to the proxy as its date format.
                boolean showDateTime = !com.talrero.caf.common.StringTools.isEmpty(dateFormat);
                PropertiesUtil props = new PropertiesUtil(FileUtil.loadPropertiesFile(loggingConfigFile, false));
                // The proxy is fixed at INFO because its setLevel does nothing; enabled checks and
                // output are left to the current journal logger.
                m_logCategory = new LoggerProxy("logger", org.apache.logging.log4j.Level.INFO, false, true, showDateTime, false, dateFormat, null, props, System.err); //$NON-NLS-1$
                return;
            }

            // From here on the log4j.* parameters of the config file are read through
            // System.getProperty.
            FileUtil.loadToSystemProperties(loggingConfigFile); // Load log4j config parameters into system properties

            final org.apache.logging.log4j.Logger rootLogger = org.apache.logging.log4j.LogManager.getRootLogger();

            // no server home and not in library mode: log to the console
            if (System.getProperty("server.home") == null && !PortalSystem.isLibraryMode())
            {
                final Layout layout = PatternLayout.newBuilder().withPattern(System.getProperty(LOGGING_MSG_PATTERN))
                        .build();
                final ConsoleAppender consoleAppender = ConsoleAppender.newBuilder().withName("System.out").withLayout(layout).build();

                // A missing or unknown level name falls back to INFO.
                final org.apache.logging.log4j.Level level = org.apache.logging.log4j.Level.toLevel(System.getProperty(DEFAULT_LOG_LEVEL), org.apache.logging.log4j.Level.INFO);
                LoggingUtils.addAppender(rootLogger, consoleAppender, level);
                LoggingUtils.setAppenderFilter("", consoleAppender.getName(), level);

                final Logger frameworkLog = org.apache.logging.log4j.LogManager.getLogger("Framework");
                frameworkLog.error("MWS server.home folder could not be determined, sending all log messages to the console");
            }
            else // send logs to the file
            {
                // init clears this property first, so the folder is worked out again on every
                // init; a value set some other way is kept.
                if (com.talrero.caf.common.StringTools.isEmpty(System.getProperty(Debug.LOGGING_DIR)))
                {
                    String loggingDir = null;
                    if ("true".equals(System.getProperty("com.talrero.library.mode")))
                    {
                        // In library mode the logs go to the logs folder of the hosting server.
                        loggingDir = FileUtil.getRealLocationAtIS("/logs/");
                    }
                    else
                    {
                        // With a configured logs volume the folder is <volume>/instance_logs;
                        // otherwise the "logs:/" marker is resolved by getRealLocation.
                        loggingDir = Optional.ofNullable(PortalSystem.getContainerConfig().getLogsVolume())
                                .map((Path e) -> e.resolve("instance_logs").toString()).orElse(LOG_DEFAULT);

                        loggingDir = FileUtil.getRealLocation(loggingDir);
                        rootLogger.info("MWS instance logging will be performed in " + loggingDir + ".");
                    }
                    final LoggingFolderManager folderManager = LoggingFolderManager.getInstance();
                    // The folder manager may turn the base folder into a different one, and its
                    // answer is the one published in LOGGING_DIR.
                    loggingDir = folderManager.getLoggingDir(loggingDir);
                    System.setProperty(Debug.LOGGING_DIR, loggingDir);
                }
                // The value read at the start is preferred; only when it was null is the property
                // read again, which by now may have been set by the loaded config file.
                final String log4JConfigFile = Optional.ofNullable(LOGGING_CONFIG_FILE_CUSTOM)
                        .orElse(System.getProperty("rtl.util.Logging.config"));
                initByConfigFile(log4JConfigFile);
                // Only done for file logging; the console and journal paths write no version line.
                addVersionStringToCategories();
            }
        }
        catch (Exception exc)
        {
            // Any failure, including a bad config file, surfaces as one InitializationException;
            // m_logCategory may be left null or pointing to a proxy.
            throw new InitializationException(exc, 2);
        }
    }

    /**
     * Initializes Log4J using a config file.
     * @throws RtlException
     */
    private static void initByConfigFile(final String log4JConfigFile) throws RtlException
    {
        try
        {
            if (com.talrero.caf.common.StringTools.notEmpty(log4JConfigFile))
            {
                LoggingUtils.initLogging(log4JConfigFile);

                // reset filter cache
                LoggingUtils.resetAppendersCache();
            } // if custom file
            else
            {
                Configurator.initialize(new DefaultConfiguration());
            }

            // create default logger
            m_logCategory = org.apache.logging.log4j.LogManager.getLogger("Framework");
            debug(DEFAULT_DEBUG_INITIALIZED_MSG, m_logCategory);

            // Override parameters are applied last, so they win over the values in the config
            // file.
            LoggingUtils.loadLoggingOverrideParams();
        }
        catch (Exception exc)
        {
            throw new RtlException(exc);
        }
    }

    /**
     * Prints location to current location in object calling this.
     */
    public static void printLocation()
    {
        // location(2) skips the frames of StackTrace and of this method, which gives the caller of
        // printLocation.
        StackTrace trace = new StackTrace(new Exception());
        System.out.println("Current location: " + trace.location(2));
        trace.clear();
    }

    // Returns the named Log4J logger. If the Log4J API on the classpath lacks getLogger(String),
    // NoSuchMethodError is caught and the default category is returned instead, which may be null.
    public static Logger getLogCategory(String name)
    {
        Logger logger;
        Logger rootCategory = null;

        try
        {
            logger = org.apache.logging.log4j.LogManager.getLogger(name);
        }

        catch (NoSuchMethodError ex)
        {
            logger = null;
        }

        if (logger != null)
        {
            rootCategory = logger;
        }
        else
        {
            // fall back to the default category
            rootCategory = m_logCategory;
        }

        return rootCategory;
    }

    /**
     * @deprecated Use ContextJournalLogger.setDefaultJournalLogger
     */
    @Deprecated
    public static void setDefaultJournalLogger(WmJournalLogger logger)
    {
        ContextJournalLogger.setDefaultJournalLogger(logger);
    }

    /**
     * @deprecated Use ContextJournalLogger.setContextJournalLogger
     */
    @Deprecated
    public static WmJournalLogger setContextJournalLogger(WmJournalLogger logger)
    {
        return ContextJournalLogger.setContextJournalLogger(logger);
    }

    /**
     * Logs title and content on separate lines.
     * @param title - message title
     * @param content - message content
     * @param aCategory - category
     */
    public static void info(final String title, final String content, final Logger aCategory)
    {
        info(title + lineSeparator + content, aCategory);
    }

    /**
     * Writes message to Log4J category by explicitly writing only one string parameter.
     * @param aMessage the message string to log.
     * @param aCategory the category to log message to.
     */
    public static void info(final String aMessage, final Logger aCategory)
    {
        if (aCategory == null)
        {
            System.out.println(aMessage);
        }
        else
        {
            aCategory.info(aMessage);
        }
    }

    /**
     * Writes the message of the throwable together with the throwable to Log4J category.
     * @param aThrowable the throwable object querying for the message to log.
     * @param aCategory the category to log message to.
     */
    public static void info(final Throwable aThrowable, final Logger aCategory)
    {
        info(getThrowableMessage(aThrowable), aThrowable, aCategory);
    }

    /**
     * Writes message and throwable to Log4J category.
     * @param aMessage the message string to log.
     * @param aThrowable the throwable object to log.
     * @param aCategory the category to log message to.
     */
    public static void info(final String aMessage, final Throwable aThrowable, final Logger aCategory)
    {
        // skip if expected exception
        if (needToSkipThrowable(aThrowable))
        {
            return;
        }

        if (aCategory == null)
        {
            System.out.println(aMessage);
            aThrowable.printStackTrace();
        }
        else
        {
            aCategory.info(aMessage, aThrowable);
        }
    }

    /**
     * Writes message to Log4J category by explicitly writing only one string parameter.
     * @param aMessage the message string to log.
     * @param aCategory the category to log message to.
     */
    public static void error(final String aMessage, final Logger aCategory)
    {
        error(aMessage, null, aCategory);
    }

    /**
     * Writes the message of the throwable together with the throwable to Log4J category.
     * @param aThrowable the throwable object querying for the message to log.
     * @param aCategory the category to log message to.
     */
    public static void error(final Throwable aThrowable, final Logger aCategory)
    {
        error(getThrowableMessage(aThrowable), aThrowable, aCategory);
    }

    /**
     * Writes message and throwable to Log4J category.
     * @param aMessage the message string to log.
     * @param aThrowable the Throwable object to log.
     * @param aCategory the category to log message to.
     */
    public static void error(final String aMessage, final Throwable aThrowable, final Logger aCategory)
    {
        // skip if expected exception
        if (aThrowable != null && needToSkipThrowable(aThrowable))
        {
            return;
        }

        // A null category prints to System.out like info and debug; warn and fatal print to
        // System.err instead.
        if (aCategory == null)
        {
            System.out.println(aMessage);
            if (aThrowable != null)
            {
                aThrowable.printStackTrace();
            }
        }
        else
        {
            aCategory.error(aMessage, aThrowable);
        }
    }

    /**
     * Logs title and content on separate lines at debug level.
     * @param title - message title
     * @param content - message content
     * @param aCategory - category
     */
    public static void debug(final String title, final String content, final Logger aCategory)
    {
        debug(title + lineSeparator + content, aCategory);
    }

    /**
     * Writes debugging information to Log4J.
     * @param aMessage the message string to log.
     * @param aCategory the category to log message to.
     */
    public static void debug(final String aMessage, final Logger aCategory)
    {
        if (aCategory == null)
        {
            System.out.println(aMessage);
        }
        else
        {
            aCategory.debug(aMessage);
        }
    }

    /**
     * Writes tracing information to Log4J.
     * Does nothing if aCategory is null.
     * @param message the message string to log.
     * @param aCategory the category to log message to.
     */
    public static void trace(final String message, final Logger aCategory)
    {
        if (aCategory != null)
        {
            aCategory.trace(message);
        }
    }

    /**
     * Writes tracing information to Log4J.
     * Does nothing if aCategory is null.
     * @param message the message string to log.
     * @param throwable the throwable to log.
     * @param aCategory the category to log message to.
     */
    public static void trace(final String message, final Throwable throwable, final Logger aCategory)
    {
        if (aCategory != null)
        {
            aCategory.trace(message, throwable);
        }
    }

    /**
     * Logs Throwable at debug level.
     * @param aThrowable the Throwable to log.
     * @param aCategory the category to log message to.
     */
    public static void debug(final Throwable aThrowable, final Logger aCategory)
    {
        debug(getThrowableMessage(aThrowable), aThrowable, aCategory);
    }

    /**
     * Writes message and throwable to Log4J category at debug level.
     * @param aMessage the message string to log.
     * @param aThrowable the Throwable to log.
     * @param aCategory the category to log message to.
     */
    public static void debug(final String aMessage, final Throwable aThrowable, final Logger aCategory)
    {
        // skip if expected exception
        if (needToSkipThrowable(aThrowable))
        {
            return;
        }

        if (aCategory == null)
        {
            System.out.println(aMessage);
            aThrowable.printStackTrace();
        }
        else
        {
            aCategory.debug(aMessage, aThrowable);
        }
    }

    /**
     * Logs the message and throws DebugException if aCondition is false.
     * @param aCondition the boolean condition to assert.
     * @param aMessage the string to log if aCondition is false.
     * @param aCategory the category to log message to.
     */
    public static void assertCondition(final boolean aCondition, final String aMessage, final Logger aCategory)
    {
        if (aCategory != null && !aCondition)
        {
            aCategory.error(aMessage);
        }

        if (!aCondition)
        {
            throw new DebugException(aMessage);
        }
    }

    /**
     * Asserts that anInstance is not null.
     */
    public static void assertObjectExists(final Object anInstance, final String aMessage, final Logger aCategory)
    {
        assertCondition(anInstance != null, aMessage, aCategory);
    }

    /**
     * Checks if specified string is valid.
     */
    public static boolean isValidStr(final String aString)
    {
        return aString != null && aString.length() > 0;
    }

    /**
     * Checks if specified collection is valid.
     */
    public static boolean isValidCollection(Collection<?> collection)
    {
        return collection != null && collection.size() > 0;
    }

    /**
     * Checks if specified map is valid.
     */
    public static boolean isValidMap(Map<?, ?> map)
    {
        return map != null && map.size() > 0;
    }

    /**
     * Asserts if specified string is valid.
     */
    public static void assertStr(final String aString, final String aMessage, final Logger aCategory)
    {
        assertCondition(isValidStr(aString), aMessage, aCategory);
    }

    /**
     * Asserts if specified collection is valid.
     */
    public static void assertCollection(Collection<?> collection, final String message, final Logger category)
    {
        assertCondition(isValidCollection(collection), message, category);
    }

    /**
     * Asserts if specified map is valid.
     */
    public static void assertMap(final Map<?, ?> map, final String message, final Logger category)
    {
        assertCondition(isValidMap(map), message, category);
    }

    /**
     * Writes information as fatal error to Log4J category. Explicitly writes only one string parameter.
     * @param aMessage the message string to log.
     * @param aCategory the category to log message to.
     */
    public static void fatal(final String aMessage, final Logger aCategory)
    {
        if (aCategory == null)
        {
            System.err.println(aMessage);
        }
        else
        {
            aCategory.fatal(aMessage);
        }
    }

    // Always returns a usable message: the throwable's own message, or
    // DEFAULT_CAUGHT_THROWABLE_MSG when the throwable or its message is null. A null message also
    // prints the stack trace to System.err.
    private static String getThrowableMessage(Throwable aThrowable)
    {
        if (aThrowable == null)
        {
            info("Throwable is null.");
            return DEFAULT_CAUGHT_THROWABLE_MSG;
        }
        else
        {
            final String thrownMessage = aThrowable.getMessage();
            if (thrownMessage != null)
            {
                return thrownMessage;
            }
            else
            {
                aThrowable.printStackTrace();
                return DEFAULT_CAUGHT_THROWABLE_MSG;
            }
        }
    }

    /**
     * Logs Throwable as fatal error.
     * @param aThrowable the Throwable to log.
     * @param aCategory the category to log message to.
     */
    public static void fatal(final Throwable aThrowable, final Logger aCategory)
    {
        fatal(getThrowableMessage(aThrowable), aThrowable, aCategory);
    }

    // A null or non-Rtl throwable is never skipped, because instanceof is false for null.
    private static boolean needToSkipThrowable(Throwable aThrowable)
    {
        if (aThrowable instanceof RtlException)
        {
            RtlException rtlExc = (RtlException) aThrowable;
            if (rtlExc.isExpected() && !m_ShowExpectedExceptions)
            {
                return true; // skip processing
            }
        }
        return false;
    }

    /**
     * Writes information as fatal error to Log4J category.
     * @param aMessage the message string to log.
     * @param aThrowable the Throwable to log.
     * @param aCategory the category to log message to.
     */
    public static void fatal(final String aMessage, final Throwable aThrowable, final Logger aCategory)
    {
        // skip if expected exception
        if (needToSkipThrowable(aThrowable))
        {
            return;
        }

        if (aCategory == null)
        {
            System.err.println(aMessage);
            aThrowable.printStackTrace();
        }
        else
        {
            aCategory.fatal(aMessage, aThrowable);
        }
    }

    /**
     * Writes warning to Log4J category by explicitly writing only one string parameter.
     * @param aMessage the message string to log.
     * @param aCategory the category to log message to.
     */
    public static void warn(final String aMessage, final Logger aCategory)
    {
        if (aCategory == null)
        {
            System.err.println(aMessage);
        }
        else
        {
            aCategory.warn(aMessage);
        }
    }

    /**
     * Logs the message of the throwable together with the throwable as a warning.
     * @param aThrowable the Throwable to log.
     * @param category the category to log message to.
     */
    public static void warn(final Throwable aThrowable, final Logger category)
    {
         warn(getThrowableMessage(aThrowable), aThrowable, category);
    }

    /**
     * Writes message and throwable to Log4J category as a warning.
     * @param aMessage the message string to log.
     * @param aThrowable the Throwable to log.
     * @param aCategory the category to log message to.
     */
    public static void warn(String aMessage, final Throwable aThrowable, final Logger aCategory)
    {
        // skip if expected exception
        if (needToSkipThrowable(aThrowable))
        {
            return;
        }

        if (aCategory == null)
        {
            System.err.println(aMessage);
            aThrowable.printStackTrace();
        }
        else
        {
            aCategory.warn(aMessage, aThrowable);
        }
    }

    /**
     * @param t The exception to get the stack trace for
     * @return The stack trace of the exception
     */
    public static String getStackTrace(Throwable t)
    {
        String stackTrace = null;
        try
        {
            StringWriter sw = new StringWriter(512);
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            stackTrace = sw.toString();
        }
        catch (Exception e)
        {
        }
        return stackTrace;
    }

    /**
     * Getting full stack trace from RtlException.
     * @param t the throwable
     * @return the full stack trace, or null if it could not be written
     */
    public static String getFullStackTrace(Throwable t)
    {
        String stackTrace = null;
        try
        {
            StringWriter sw = new StringWriter(512);
            PrintWriter pw = new PrintWriter(sw);
            if (t instanceof RtlException)
            {
                RtlException rtlExc = (RtlException) t;
                rtlExc.printFullStackTrace(pw);
            }
            else
            {
                t.printStackTrace(pw);
            }
            pw.flush();
            stackTrace = sw.toString();
        }
        catch (Exception e)
        {
        }
        return stackTrace;
    }

    /**
     * Check to determine if current logger has desired debug priority level.
     * @param logCategory the logger category.
     * @param level the logger level.
     * @return The result value.
     */
    public static boolean hasPriority(final Logger logCategory, final org.apache.logging.log4j.Level level)
    {
        if (logCategory == null)
        {
            return true;
        }

        final org.apache.logging.log4j.Level priority = logCategory.getLevel();
        if (priority == null)
        {
            return true;
        }
        else
        {
            return priority.isLessSpecificThan(level);
        }
    }

    /**
     * Check to determine if current logger has desired info priority level.
     * @param logCategory the logger category.
     * @return The result value
     */
    public static boolean hasInfoPriority(final Logger logCategory)
    {
        return hasPriority(logCategory, org.apache.logging.log4j.Level.INFO);
    }

    /**
     * Check to determine if current logger has desired warn priority level.
     * @param logCategory the logger category.
     * @return The result value.
     */
    public static boolean hasWarnPriority(final Logger logCategory)
    {
        return hasPriority(logCategory, org.apache.logging.log4j.Level.WARN);
    }

    /**
     * Check to determine if current logger has desired fatal priority level.
     * @param logCategory the logger category.
     * @return The result value.
     */
    public static boolean hasFatalPriority(final Logger logCategory)
    {
        return hasPriority(logCategory, org.apache.logging.log4j.Level.FATAL);
    }

    /**
     * Check to determine if current logger has desired debug priority level.
     * @param logCategory the logger category.
     * @return The result value.
     */
    public static boolean hasDebugPriority(final Logger logCategory)
    {
        return hasPriority(logCategory, org.apache.logging.log4j.Level.DEBUG);
    }

    /**
     * Check to determine if current logger has desired trace priority level.
     * @param logCategory the logger category.
     * @return The result value.
     */
    public static boolean hasTracePriority(final Logger logCategory)
    {
        return logCategory != null ? logCategory.isTraceEnabled() : false;
    }

    // *************************** Utility methods

    /**
     * Write the spacer to out given a depth. Default tab spacing will be used.
     */
    public static void indent(int a_depth, final Writer out) throws IOException
    {
        for (int i = 0; i < a_depth; i++)
        {
            out.write(INDENT);
        }
    }

    /**
     * The line separator.
     */
    public static String lineSeparator = System.getProperty("line.separator");

    /** The indentation string. */
    public static final String INDENT = "\t";

    /**
     * Recursively iterates the map and returns its entries as text. The lines will be sorted alphabetically.
     */
    public static String toString(final Map<String, ?> map, final String ignoreKeys[])
    {
        return toString(map, ignoreKeys, new Stack<Object>());
    }

    /**
     * Recursively iterates the map and returns its entries as text. The lines will be sorted alphabetically.
     * The stack holds the maps being processed to detect circular references.
     */
    public static String toString(final Map<String, ?> map, final String[] ignoreKeys, Stack<Object> stack)
    {
        stack.push(map);
        Collator collator = Collator.getInstance();
        ArrayList<String> entries = new ArrayList<String>();
        Map.Entry<String, ?> entry = null;

        Iterator<?> iter = map.entrySet().iterator();
        while (iter.hasNext())
        {
            entry = (Map.Entry<String, ?>) iter.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            if (ignoreKeys != null)
            {
                boolean ignoreKey = false;
                // Keys are lower-cased but the ignore entries are not, so they must be lower-case
                // to ever match.
                String lowerKey = key.toLowerCase();
                for (int i = 0; i < ignoreKeys.length; i++)
                {
                    if (lowerKey.equals(ignoreKeys[i]))
                    {
                        ignoreKey = true;
                    }
                    else
                    {
                        // ignore based on value of key-->value pair
                        String lowerValue = value.toString().toLowerCase();
                        if (lowerValue.indexOf(ignoreKeys[i]) >= 0)
                        {
                            ignoreKey = true;
                        }
                    }

                    if (ignoreKey)
                    {
                        break;
                    }
                }

                if (ignoreKey)
                {
                    continue;
                }
            }

            // contains uses equals, so a value equal to a map on the path also counts as circular.
            if (stack.contains(value))
            {
                entries.add(key + " = [Circular Object Reference Detected]");
                continue;
            }

            if (value instanceof Map)
            {
                entries.add(key + " = (" + toString((Map<String, ?>) value, ignoreKeys, stack) + ")");
            }
            else if (value instanceof String[])
            {
                entries.add(key + " = " + com.talrero.caf.common.StringTools.toString((String[]) value));
            }
            else if (value instanceof Object[])
            {
                entries.add(key + " = " + com.talrero.caf.common.StringTools.toString((Object[]) value));
            }
            else
            {
                entries.add(key + " = " + value);
            }
        }

        stack.pop();
        // Lines are sorted with the default-locale Collator, not by code point. Every line, the
        // last one included, ends with lineSeparator; an empty map gives "".
        Collections.sort(entries, collator);
        StringBuffer buf = new StringBuffer();
        iter = entries.iterator();
        while (iter.hasNext())
        {
            buf.append(iter.next() + lineSeparator);
        }

        return buf.toString();
    }

    public static String toString(final Map<String, ?> map)
    {
        return toString(map, null);
    }

    // Writes one line per element. For example, item name "x" and data {"a", null} give "x[0]=a",
    // a separator, then "x[1]=null", with no separator after the last line; null data gives "".
    public static String toString(final String itemName, final Object[] data)
    {
        if (data == null)
        {
            return EMPTY_STRING;
        }

        StringBuffer buffer = new StringBuffer();
        for (int iii = 0; iii < data.length; iii++)
        {
            buffer.append(itemName);
            buffer.append(SQUARE_OPEN_BRACKET + iii + SQUARE_CLOSE_BRACKET + EQUALS_SIGN);
            if (data[iii] != null)
            {
                buffer.append(data[iii].toString());
            }
            else
            {
                buffer.append(NULL_STRING);
            }

            if (iii < data.length - 1)
            {
                buffer.append(lineSeparator);
            }
        }
        return buffer.toString();
    }

    /**
     * Creates string from array of collection using custom name.
     * @param name - name for elements in the collection
     * @param collection - collection
     * @return result - text representation of specified collection
     */
    public static String toString(final String name, final Collection<?> collection)
    {
        if (collection == null)
        {
            return EMPTY_STRING;
        }
        return toString(name, collection.iterator());
    }

    /**
     * Creates string from array of collection using custom name.
     * @param name - name for elements in the collection
     * @param it - iterator
     * @return result - text representation of specified collection
     */
    public static String toString(final String name, final Iterator<?> it)
    {
        if (it == null)
        {
            return EMPTY_STRING;
        }

        Object obj = null;
        StringBuffer str = new StringBuffer();
        // Same format as the array version. The separator is added only while the iterator has
        // more elements, so there is no trailing separator.
        for (int iii = 0; it.hasNext(); iii++)
        {
            obj = it.next();
            str.append(name);
            str.append(SQUARE_OPEN_BRACKET + iii + SQUARE_CLOSE_BRACKET + EQUALS_SIGN);
            if (obj != null)
            {
                str.append(obj.toString());
            }
            else
            {
                str.append(NULL_STRING);
            }

            if (it.hasNext())
            {
                str.append(lineSeparator);
            }
        }
        return str.toString();
    }

    /**
     * Defines whether RtlExceptions with expected flag set should be treated as "normal" exceptions (should be logged also).
     * @param val if true, expected exceptions are logged "normally", by default "expected" exceptions are not logged.
     */
    public static void setShowExpectedExceptions(final boolean val)
    {
        m_ShowExpectedExceptions = val;
    }

    // Writes the version line once for every appender of every configured logger, so a logger with
    // two appenders gets the line twice.
    private static void addVersionStringToCategories()
    {
        final String installedVersion = BuildVersion.getInstalledVersion();
        if (installedVersion == null)
        {
            return;
        }
        final String version = "My webMethods Server " + installedVersion;
        for (Map.Entry<String, LoggerConfig> entry : getCategories().entrySet())
        {
            final org.apache.logging.log4j.core.config.LoggerConfig loggerConfig = entry.getValue();
            for (Map.Entry<String, Appender> appender : loggerConfig.getAppenders().entrySet())
            {
                Appender target = appender.getValue();

                // the version line is written with the level temporarily opened to ALL
                if (!target.getName().equals("com.talrero.portal.webservices.glue.PerfStatsSOAPInterceptor"))
                {
                    // The level is opened to ALL just long enough to log the version, so the line
                    // appears whatever level the logger is set to, and then the prior level is put
                    // back.
                    final org.apache.logging.log4j.Level priorLevel = loggerConfig.getLevel();
                    loggerConfig.setLevel(org.apache.logging.log4j.Level.ALL);
                    org.apache.logging.log4j.LogManager.getLogger(loggerConfig.getName()).info(version);
                    loggerConfig.setLevel(priorLevel);
                }
            }
        }
    }

    /**
     * printLog4JState.
     */
    public static void printLog4JState()
    {
        StringBuffer strBuf = new StringBuffer(2048);
        final Map<String, LoggerConfig> loggers = getCategories();
        LoggerConfig k = null;
        AbstractAppender app = null;
        org.apache.logging.log4j.Level priority = null;
        final Iterator<Map.Entry<String, LoggerConfig>> it = loggers.entrySet().iterator();
        while (it.hasNext())
        {
            final Map.Entry<String, LoggerConfig> pairs = it.next();
            k = pairs.getValue();
            strBuf.append("Logger: ");
            strBuf.append(k.getName());

            priority = k.getLevel();
            strBuf.append(", priority: " + priority);
            strBuf.append(lineSeparator);
            final Map<String, org.apache.logging.log4j.core.Appender> appenders = k.getAppenders();
            final Iterator<Map.Entry<String, Appender>> i = appenders.entrySet().iterator();
            while (i.hasNext())
            {
                // The cast assumes every configured appender extends AbstractAppender.
                app = (AbstractAppender) i.next().getValue();
                strBuf.append("Appender: ");
                strBuf.append(app.getName());
                strBuf.append(", threshold: ");
                // A filter that is not a ThresholdFilter leaves the threshold blank; without a
                // filter the logger level is shown instead.
                if(app.getFilter() != null)
                {
                    if(app.getFilter() instanceof ThresholdFilter)
                    {
                        strBuf.append(((ThresholdFilter)app.getFilter()).getLevel().name());
                    }
                }
                else
                {
                    strBuf.append(priority.toString());
                }
                strBuf.append(lineSeparator);
            }
        }

        // The state text is built every time, but written only when the default category passes
        // the debug check.
        if (hasDebugPriority(m_logCategory))
        {
            debug("Log4J state:", strBuf.toString(), m_logCategory);
        }
    }

    public static void warn(final Throwable aThrowable)
    {
        warn(getThrowableMessage(aThrowable), aThrowable);
    }

    public static void warn(String a_message, Throwable aThrowable)
    {
        warn(a_message, aThrowable, m_logCategory);
    }

    public static boolean hasInfoPriority()
    {
        return hasInfoPriority(m_logCategory);
    }

    public static boolean hasWarnPriority()
    {
        return hasWarnPriority(m_logCategory);
    }

    public static boolean hasFatalPriority()
    {
        return hasFatalPriority(m_logCategory);
    }

    public static boolean hasDebugPriority()
    {
        return hasDebugPriority(m_logCategory);
    }

    public static void assertIsTrue(final boolean aCondition, final String aMessage)
    {
        assertCondition(aCondition, aMessage, m_logCategory);
    }

    /**
     * Asserts that anInstance is not null.
     */
    public static void assertNotNull(final Object anInstance, final String aMessage)
    {
        assertIsTrue(anInstance != null, aMessage);
    }

    /**
     * Asserts if specified string is valid.
     */
    public static void assertStr(final String aString, final String aMessage)
    {
        assertIsTrue(isValidStr(aString), aMessage);
    }

    public static void fatal(String aMessage)
    {
        fatal(aMessage, m_logCategory);
    }

    public static void fatal(final String aMessage, final String aDetail)
    {
        fatal(aMessage + lineSeparator + aDetail, m_logCategory);
    }

    /**
     * Logs message and detail on separate lines as fatal error.
     * @param aMessage - message title
     * @param aDetail - message content
     * @param aCategory - category
     */
    public static void fatal(final String aMessage, final String aDetail, final Logger aCategory)
    {
        fatal(aMessage + lineSeparator + aDetail, aCategory);
    }

    /**
     * Logs Throwable as fatal error.
     * @param aThrowable the Throwable to log.
     */
    public static void fatal(final Throwable aThrowable)
    {
        fatal(getThrowableMessage(aThrowable), aThrowable);
    }

    /**
     * Writes information as fatal error to Log4J category.
     * @param aMessage the message string to log.
     * @param aThrowable the Throwable to log.
     */
    public static void fatal(final String aMessage, final Throwable aThrowable)
    {
        fatal(aMessage, aThrowable, m_logCategory);
    }

    /**
     * Writes information as warning to Log4J category.
     * @param aMessage the message string to log.
     */
    public static void warn(String aMessage)
    {
        warn(aMessage, m_logCategory);
    }

    /**
     * Logs message and detail on separate lines as a warning.
     * @param message - message title
     * @param detail - message content
     * @param category - category
     */
    public static void warn(final String message, final String detail, final Logger category)
    {
        warn(message + lineSeparator + detail, category);
    }

    /**
     * Logs message and content on separate lines as a warning to the default category.
     * @param aMessage - message title
     * @param aContent - message content
     */
    public static void warn(final String aMessage, final String aContent)
    {
        warn(aMessage + lineSeparator + aContent, m_logCategory);
    }

    public static void info(final Throwable aThrowable)
    {
        info(getThrowableMessage(aThrowable), aThrowable);
    }

    public static void info(String aMessage, Throwable aThrowable)
    {
        info(aMessage, aThrowable, m_logCategory);
    }

    public static void debug(String aMessage)
    {
        debug(aMessage, m_logCategory);
    }

    /**
     * Logs title and content on separate lines at debug level.
     * @param title - message title
     * @param content - message content
     */
    public static void debug(String title, String content)
    {
        debug(title + lineSeparator + content, m_logCategory);
    }

    public static void debug(Throwable aThrowable)
    {
        debug(getThrowableMessage(aThrowable), aThrowable);
    }

    public static void debug(String aMessage, Throwable aThrowable)
    {
        debug(aMessage, aThrowable, m_logCategory);
    }

    public static void info(String aMessage)
    {
        info(aMessage, m_logCategory);
    }

    /**
     * Logs title and content on separate lines.
     * @param title - message title
     * @param content - message content
     */
    public static void info(String title, String content)
    {
        info(title + lineSeparator + content, m_logCategory);
    }

    /**
     * Returns the location of a calling method from the current stack.
     */
    public static String getCallingMethod(boolean justMethod, int whichMethod)
    {
        // Index 2 skips the frames of StackTrace and of this method. A whichMethod below 1 is
        // treated as 0, so 0 means the direct caller and 1 means its caller.
        String fullMethod = "";
        Exception callStackExp = new Exception();
        StackTrace st = new StackTrace(callStackExp);
        if (whichMethod < 1)
        {
            fullMethod = st.location(2);
        }
        else
        {
            fullMethod = st.location(whichMethod + 2);
        }
        // For example, "at a.B.m(B.java:10)" becomes "a.B.m(B.java:10)", and with justMethod set
        // it becomes "a.B.m".
        fullMethod = fullMethod.trim();
        if (fullMethod.startsWith(Debug.AT_STRING))
        {
            fullMethod = fullMethod.substring(Debug.AT_STRING.length());
        }
        if (justMethod)
        {
            int indexOf = fullMethod.indexOf("(");
            if (indexOf != -1)
            {
                fullMethod = fullMethod.substring(0, indexOf);
            }
        }
        return fullMethod;
    }

    /** The at string.*/
    protected static final String AT_STRING = "at ";

    public static Map<String, LoggerConfig> getCategories()
    {
        // getContext(false) looks up the context without using the caller's class loader. The
        // returned map is the live map of logger configs in the current configuration.
        final LoggerContext ctx = (LoggerContext) org.apache.logging.log4j.LogManager.getContext(false);
        final Configuration config = ctx.getConfiguration();
        return config.getLoggers();
    }

    /**
     * Gets the exception that is the root cause of an exceptions.
     * @param t the throwable to analyze.
     * @return The throwable that started the error change.
     */
    public static Throwable getRootCause(final Throwable t)
    {
        final Throwable c = t.getCause();
        if (c != null)
        {
            return getRootCause(c);
        }
        else
        {
            return t;
        }
    }

    /**
     * Handler that forwards java.util.logging records to Log4J.
     */
    static class JuliToLog4jHandler extends Handler
    {
        public void close()
        {

        }

        public void flush()
        {

        }

        public void publish(LogRecord record)
        {
            final org.apache.logging.log4j.Logger log4j = getTargetLogger(record.getLoggerName());
            final org.apache.logging.log4j.Level level = toLog4j(record.getLevel());

            // Records whose level maps to OFF are dropped rather than logged.
            if (!org.apache.logging.log4j.Level.OFF.equals(level))
            {
                log4j.log(level, toLog4jMessage(record), record.getThrown());
            }
        }

        static org.apache.logging.log4j.Logger getTargetLogger(String loggerName)
        {
            return org.apache.logging.log4j.LogManager.getLogger(loggerName);
        }

        public static org.apache.logging.log4j.Logger getTargetLogger(Class<?> clazz)
        {
            return getTargetLogger(clazz.getName());
        }

        /**
         * Falls back to the raw message text: a key missing from the bundle keeps the key itself,
         * and a failed MessageFormat keeps the unformatted text.
         */
        private String toLog4jMessage(LogRecord record)
        {
            String message = record.getMessage();

            try
            {
                ResourceBundle bundle = record.getResourceBundle();

                if (bundle != null)
                {
                    try
                    {
                        message = bundle.getString(message);
                    }
                    catch (MissingResourceException e)
                    {
                    }
                }

                Object parameters[] = record.getParameters();

                if ((parameters != null) && (parameters.length != 0))
                {
                    message = MessageFormat.format(message, parameters);
                }
            }
            catch (Exception e)
            {
            }

            return message;
        }

        /**
         * Levels are compared by identity, so only the standard Level constants match. CONFIG, ALL
         * and custom levels fall through to OFF and are therefore dropped by publish.
         */
        private org.apache.logging.log4j.Level toLog4j(final Level level)
        {
            if (Level.SEVERE == level)
            {
                return org.apache.logging.log4j.Level.ERROR;
            }

            if (Level.WARNING == level)
            {
                return org.apache.logging.log4j.Level.WARN;
            }

            if (Level.INFO == level)
            {
                return org.apache.logging.log4j.Level.INFO;
            }

            if (Level.FINE == level)
            {
                return org.apache.logging.log4j.Level.DEBUG;
            }

            if ((Level.FINER == level) || (Level.FINEST == level))
            {
                return org.apache.logging.log4j.Level.TRACE;
            }

            if (Level.OFF == level)
            {
                return org.apache.logging.log4j.Level.OFF;
            }

            return org.apache.logging.log4j.Level.OFF;
        }
    }

    // SimpleLogger whose output goes to the context journal logger current at call time, not to
    // its own stream. With no journal logger every call is dropped and every is...Enabled check
    // returns false.
    private static class LoggerProxy extends SimpleLogger
    {
        private static final long serialVersionUID = 1L;

        public LoggerProxy(String name, org.apache.logging.log4j.Level level, boolean showLogName, boolean showShortLogName, boolean showDateTime, boolean showContextMap,
            String dateTimePattern, MessageFactory messageFactory, PropertiesUtil props, PrintStream stream)
        {
            super(name, level, showLogName, showShortLogName, showDateTime, showContextMap, dateTimePattern, messageFactory, props, stream);
        }

        /**
         * Left empty so the level given in the constructor can never be changed.
         */
        @Override
        public void setLevel(org.apache.logging.log4j.Level paramLevel)
        {
        }

        @Override
        public void debug(Object paramObject, Throwable paramThrowable)
        {
            this.log(org.apache.logging.log4j.Level.DEBUG, paramObject, paramThrowable);
        }

        @Override
        public void debug(Object paramObject)
        {
            this.log(org.apache.logging.log4j.Level.DEBUG, paramObject);
        }

        @Override
        public void error(Object paramObject, Throwable paramThrowable)
        {
            this.log(org.apache.logging.log4j.Level.ERROR, paramObject, paramThrowable);
        }

        @Override
        public void error(Object paramObject)
        {
            this.log(org.apache.logging.log4j.Level.ERROR, paramObject);
        }

        @Override
        public void fatal(Object paramObject, Throwable paramThrowable)
        {
            this.log(org.apache.logging.log4j.Level.FATAL, paramObject, paramThrowable);
        }

        @Override
        public void fatal(Object paramObject)
        {
            this.log(org.apache.logging.log4j.Level.FATAL, paramObject);
        }

        @Override
        public void info(Object paramObject, Throwable paramThrowable)
        {
            this.log(org.apache.logging.log4j.Level.INFO, paramObject, paramThrowable);
        }

        @Override
        public void info(Object paramObject)
        {
            this.log(org.apache.logging.log4j.Level.INFO, paramObject);
        }

        @Override
        public boolean isDebugEnabled()
        {
            final WmJournalLogger logger = getJournalLogger();
            return logger != null ? logger.isDebugEnabled() : false;

        }

        @Override
        public boolean isInfoEnabled()
        {
            final WmJournalLogger logger = getJournalLogger();
            return logger != null ? logger.isInfoEnabled() : false;
        }

        @Override
        public boolean isTraceEnabled()
        {
            final WmJournalLogger logger = getJournalLogger();
            return logger != null ? logger.isTraceEnabled() : false;
        }

        @Override
        public void log(org.apache.logging.log4j.Level priority, Object paramObject, Throwable paramThrowable)
        {
            final WmJournalLogger logger = getJournalLogger();
            if (logger == null)
            {
                return;
            }
            logger.getLog4jLogger().log(priority, paramObject, paramThrowable);
        }

        @Override
        public void log(org.apache.logging.log4j.Level paramLevel, Object paramObject)
        {
            final WmJournalLogger logger = getJournalLogger();
            if (logger == null)
            {
                return;
            }
            // Calls without a throwable go through the journal message MESSAGE_KEY, with the
            // object as its only parameter.
            logger.log(paramLevel, MESSAGE_KEY, new Object[] {paramObject});
        }

        @Override
        public void trace(Object paramObject, Throwable paramThrowable)
        {
            this.log(org.apache.logging.log4j.Level.TRACE, paramObject, paramThrowable);
        }

        @Override
        public void trace(Object paramObject)
        {
            this.log(org.apache.logging.log4j.Level.TRACE, paramObject);
        }

        @Override
        public void warn(Object paramObject, Throwable paramThrowable)
        {
            this.log(org.apache.logging.log4j.Level.WARN, paramObject, paramThrowable);
        }

        @Override
        public void warn(Object paramObject)
        {
            this.log(org.apache.logging.log4j.Level.WARN, paramObject);
        }

        private WmJournalLogger getJournalLogger()
        {
            return ContextJournalLogger.getContextJournalLogger();
        }
    }
}
