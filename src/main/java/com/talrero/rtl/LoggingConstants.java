/*
 * Gathers the string names of logging categories as shared constants, so code that logs to a
 * category refers to one name instead of repeating the literal.
 */
package com.talrero.rtl;

/**
 * Holds only static constants and carries no state; each name keeps its exact case, such as
 * "Framework" or "Audit".
 */
public class LoggingConstants
{
	/**
	 * Defines the Category constants for logging.
	 */
	public static final String
	    LOG_CATEGORY_DATA_ACCESS         =  "dataAccess",
	    LOG_CATEGORY_FRAMEWORK      =  "Framework",
	    LOG_CATEGORY_APPLICATION         =  "application",
	    LOG_CATEGORY_SCHEMA_CHANGES      =  "DBSchemaChanges",
	    LOG_CATEGORY_MESSAGING           =  "messaging",
	    LOG_CATEGORY_EVENT_SERVICE       =  "eventService",
	    LOG_CATEGORY_NOTIFICATIONS       =  "notifications",
	    LOG_CATEGORY_DIRECTORY           =  "directory",
	    LOG_CATEGORY_SCHEDULE            =  "schedule",
	    LOG_CATEGORY_AUDIT               =  "Audit",
	    LOG_CATEGORY_SQL_DEBUG           =  "sqlDebug",
	    LOG_CATEGORY_TASK                =  "task";
}
