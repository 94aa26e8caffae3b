/*
 * Deprecated constants for a database-backed log store. They cover the default connection name and
 * session-name prefix, the stored-procedure names for messages and sessions, and two table names.
 * They also give column names, the text widths that go with those columns, and a few string
 * literals for formatting. The type holds only constants, so code reaches them by qualified name
 * or by implementing the interface.
 */
package com.talrero.portal.service.logging;

/**
 * Logging service constant definitions.
 */

@Deprecated
public interface ILoggingConstants
{    
	public static final String DEFAULT_LOGGING_CONNECTION = "logging";
    /**
     * Ends with a space so that any text appended after it stays separated from the prefix.
     */
    public static final String DEFAULT_SESSION_NAME = "wmPortal Start at ";

    public static final String STR_SINGLE_QUOTE = "'";
    public static final String STR_EMPTY = "";
    /**
     * An HTML line break followed by five non-breaking spaces, which indents the next line in
     * rendered output.
     */
    public static final String STR_BR_TAG = "<BR/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

    /**
     * Procedure names for adding messages and removing all of them; the lookups below return
     * distinct category, host, thread and priority names.
     */
    public static final String SPROC_LOGGING_ADD_MESSAGE = "spLogging_AddMessage";
    public static final String SPROC_LOGGING_REMOVE_ALL = "spLogging_RemoveAllMessages";
    
    public static final String SPROC_LOGGING_GET_CATEGORY_NAMES = "spLogging_GetCategoryNames";
    public static final String SPROC_LOGGING_GET_HOST_NAMES = "spLogging_GetHostNames";
    public static final String SPROC_LOGGING_GET_THREAD_NAMES = "spLogging_GetThreadNames";
    public static final String SPROC_LOGGING_GET_PRIORITY_NAMES = "spLogging_GetPriorityNames";
    
    /**
     * Procedure names for the session lifecycle and for reading or removing single events within
     * it.
     */
    public static final String SPROC_LOGGING_ADD_SESSION = "spLogging_AddSession";
    public static final String SPROC_LOGGING_REMOVE_ALL_SESSIONS = "spLogging_RemoveAllSessions";
    public static final String SPROC_LOGGING_GET_SESSIONS_LIST = "spLogging_GetSessionsList";
    public static final String SPROC_LOGGING_GET_LAST_SESSION_ID = "spLogging_GetLastSessionID";
    public static final String SPROC_LOGGING_GET_SESSION = "spLogging_GetSession";
    public static final String SPROC_LOGGING_GET_EVENTS = "spLogging_GetEvents";
    public static final String SPROC_LOGGING_REMOVE_SESSION = "spLogging_RemoveSession";
    public static final String SPROC_LOGGING_GET_EVENT = "spLogging_GetEvent";
    public static final String SPROC_LOGGING_REMOVE_EVENT = "spLogging_RemoveEvent";
    
    public static final String TBL_LOGGING = "tblwLogging";
    public static final String TBL_LOGGING_SESSION = "tblwLoggingSession";
    
    /**
     * Column names; the FLD_SIZE_ constants below pair with these by matching suffix.
     */
    public static final String FLD_ID_LOGGING = "idLogging";
    public static final String FLD_LOG_PRIORITY = "logPriority";
    public static final String FLD_LOG_PRIORITY_NAME = "logPriorityName";
    public static final String FLD_LOG_CATEGORY_NAME = "logCategoryName";
    public static final String FLD_LOG_MESSAGE = "logMessage";
    public static final String FLD_LOG_THROWABLE = "logThrowable";
    public static final String FLD_LOG_TIME_STAMP = "logTimeStamp";
    public static final String FLD_LOG_TIME_STRING = "logTimeString";
    public static final String FLD_LOG_THREAD_NAME = "logThreadName";
    public static final String FLD_LOG_HOST_NAME = "logHostName";
    public static final String FLD_LOG_TOTAL_ENTRIES = "logTotalEntries";
    
    /**
     * Maximum text widths, for example FLD_SIZE_LOG_MESSAGE is 255 for the logMessage column and
     * FLD_SIZE_LOG_PRIORITY_NAME is 5 for logPriorityName.
     */
    public static final int FLD_SIZE_LOG_PRIORITY_NAME = 5;
    public static final int FLD_SIZE_LOG_CATEGORY_NAME = 20;
    public static final int FLD_SIZE_LOG_MESSAGE = 255;
    public static final int FLD_SIZE_LOG_TIME_STRING = 30;
    public static final int FLD_SIZE_LOG_THREAD_NAME = 50;
    public static final int FLD_SIZE_LOG_HOST_NAME = 30;
    
    public static final String FLD_ID_SESSION = "idSession";
    public static final String FLD_LOG_SESSION_NAME = "logSessionName";
    public static final String FLD_LOG_SESSION_TIME_STAMP = "logSessionTimeStamp";
    public static final String FLD_LOG_SESSION_TIME_STRING = "logSessionTimeString";
    
    /**
     * Widths for the session name and session time-string columns, 50 and 30.
     */
    public static final int FLD_SIZE_LOG_SESSION_NAME = 50;
    public static final int FLD_SIZE_LOG_SESSION_TIME_STRING = 30;
    
    /**
     * Placeholder text used for an event that carries no message.
     */
    public static final String DEFAULT_EVENT_MESSAGE = "[ no message specified ]";
}
