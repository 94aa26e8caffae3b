package com.talrero.portal.system.start;

/**
 * Property Keys and file names used on MWS startup and shutdown
 */
public interface StartConstants
{
    /** System property for enabling/disabling debug */
    public static final String PROPERTY_DEBUG = "debug";

    /** System property for specifying the class to launch when starting */
    public static final String PROPERTY_MAIN_CLASS = "main.class";

    /** System property for specifying the name of a server inside the MWS installation */
    public static final String PROPERTY_SERVER_NAME = "server.name";

    /** System property for specifying the location of the MWS installation folder */
    public static final String PROPERTY_PORTAL_HOME_NEW = "portal.home";
    /** System property for specifying the location of the MWS installation folder */
    public static final String PROPERTY_PORTAL_HOME_OLD = "portal.distDir";

    /**
     * System property for specifying the location of a server inside the MWS installation
     * folder
     */
    public static final String PROPERTY_SERVER_HOME_NEW = "server.home";
    /**
     * System property for specifying the location of a server inside the MWS installation
     * folder
     */
    public static final String PROPERTY_SERVER_HOME_OLD = "portal.rootDir";

    /** System property for specifying the location of the common folder */
    public static final String PROPERTY_COMMON_HOME = "common.home";

    /**
     * System property for specifying the location of the lib folder with third party
     * libraries (jars)
     */
    public static final String PROPERTY_LIB_DIR = "lib.dir";

    /** System property for specifying new entries in the beginning of a class path */
    public static final String PROPERTY_PREPEND_ROOTS = "prepend.cp";

    /** System property for specifying new entries in the end of a class path */
    public static final String PROPERTY_APPEND_ROOTS = "append.cp";

    /** Default name of the file where to store the Process ID */
    public static final String SERVER_PID_FILENAME = "mws.pid";
}
