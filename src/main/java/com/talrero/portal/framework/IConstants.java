package com.talrero.portal.framework;

/**
 * This interface contains constants used in the portal framework. The naming convention for each constant clearly
 * indicates the type of constant as well as where its value is used.
 */

public interface IConstants {

	/**
	 * A system property key, not the separator itself; pass it to System.getProperty.
	 */
	String SYSTEM_LINE_SEPERATOR = "line.separator";
	String EMPTY_STRING = "";
	String SPACE = " ";
	/**
	 * Despite the name, this is the number of milliseconds in a second, used to convert between
	 * the two.
	 */
	int SEC_PER_MS = 1000;

	// the forward slash used in URLs.
	String FORWARD_SLASH = "/";
	// the backward slash used in DOS style file systems.
	String BACKWARD_SLASH = "\\";

	String PROTOCOL_MARK = ":/";

	String BAK_POSTFIX = ".bak";

	String TRUE = "true";
	String FALSE = "false";

	String ON = "on";
	String OFF = "off";

	// generic constants used in REQUEST.getParameter() and elsewhere
	String ENABLED = "enabled";
	String NAME = "name";
	String TITLE = "title";

	String ID = "id";
	String CONFIG = "config";
	String CLASS = "class";
	String DEFAULT = "default";
	String FILE = "file";
	String PORT = "port";
	String FACTORY = "factory";
	String DESCRIPTION = "description";
	String INFO = "info";
	/**
	 * Same value as URI, so both keys read and write the same parameter.
	 */
	String HREF = "uri";

	String FOLDER_ID = "folderID";
	String XTYPE_ID = "xtypeID";
	String TOPIC_ID = "topicID";
	String THING_ID = "thingID";
	String DIFFERENCE_MAP = "differenceMap";
	String PARENT_ID = "parentID";
	String VERSION_ID = "versionID";
	String SCHEDULE_ID = "scheduleID";

	String FOLDER_TYPE = "folderType";
	String TYPE = "type";
	String UNSET = "unset";
	String ROOT = "root";

	String ACE_NAME = "aceName";
	String VALUE = "value";
	String PROPERTY = "property";

	String OPERATION = "operation";
	String MSG_ID = "msgID";

	String HIDDEN = "hidden";

	String SUBSCRIPTION_ID = "subscriptionID";
	String EVENT_ID = "eventID";

	String INSO_URL = "insoURL";

	String START_DATE = "startDate";
	String END_DATE = "endDate";
	String STATUS = "status";
	String URI = "uri";
	String REMOTE_ADDRESS = "remote_address";
	String REMOTE_HOST = "remote_host";
	String PROTECTED = "protected";

	String LANGUAGE = "language";
	String BASE_URL = "baseURL";
	String FULL_URL = "fullURL";
	String SECONDPASS_URL = "secondPassURL";
	String MSG_FORMAT_URL = "msgFormatURL";
	String COOKIE_DOMAIN = "cookieDomain";

	// Action XML Elements
	String TAG_CONFIG = "CONFIG";
	String TAG_CATEGORY = "CATEGORY";
	String TAG_SCRIPTS = "SCRIPTS";
	String TAG_SCRIPT = "SCRIPT";
	String TAG_GREETING = "GREETING";
	String TAG_DESCRIPTION = "DESCRIPTION";
	String TAG_LAYOUTS = "LAYOUTS";
	String TAG_LAYOUT = "LAYOUT";

	// System properties defined in Portal.properties

	String FRAMEWORK_HOME_DIR = "framework.home.dir";
	/**
	 * Keys below are property names looked up in Portal.properties, not the values themselves.
	 */
	String FRAMEWORK_APPLICATION_CLASS = "framework.application.class";
	String PORTAL_PROPERTIES = "portal.properties";
	String FRAMEWORK_UTIL_FILEUTIL_BUFSIZE = "framework.util.FileUtil.bufSize";

	// properties with init info for classes that need to be initialized
	String FRAMEWORK_INITCLASS_PROPERTIES = "framework.util.Init.properties";

	// properties with post-init info for classes that need to be initialized
	String FRAMEWORK_POSTINITCLASS_PROPERTIES = "framework.util.PostInit.properties";

	// properties with uninit info for classes that need to be de-initialized
	String FRAMEWORK_UNINIT_PROPERTIES = "framework.util.UnInit.properties";

	// config file for ManagerUtil
	String FRAMEWORK_MANAGER_CONFIG = "framework.util.ManagerUtil.config";

	// config file for Logging
	String FRAMEWORK_LOGGING_CONFIG = "framework.util.Logging.config";

	// implementation of IXSLProcessor interface used by the XSLProcIFactory
	// object to instantiate IXSLProcessor objects when the interface
	// is not specifically specified.
	String FRAMEWORK_XSL_PROCESSOR_IMPL = "framework.util.IXSLProcessor.impl";

	// config file of character encoding
	String FRAMEWORK_EDITOR_CONFIG = "framework.editor.config";
	
	String FRAMEWORK_SYSTEM_DEFAULT_CONTEXT = "framework.util.pres.DefaultContext";
	String FRAMEWORK_STATIC_DEFAULT_CONTEXT = "framework.util.pres.context.static";
	String FRAMEWORK_STATIC_PORTLET_DEFAULT_CONTEXT = "framework.util.pres.context.portlet.static";
	String FRAMEWORK_DEFAULT_DATA_CONFIG = "framework.util.meta.DefaultData.config";
	String FRAMEWORK_LAYOUT_CONFIG = "framework.util.LayoutUtil.config";

	// Model of the access control sytem to be used
	String FRAMEWORK_ACCESS_MODEL = "framework.access.model";

	// Command segment handlers
	String FREAMEWORK_SEGMENT_CONFIG = "framework.segment.config";

	// Default ServletContainer and JSPEngine to be used
	String FRAMEWORK_APPSERVER_CONFIG = "framework.appserver.config";
	/**
	 * Servlet and JSP spec versions as numbers, so callers can compare them with less-than and
	 * greater-than.
	 */
	double FRAMEWORK_APPSERVER_SERVLETVERSION_22 = 2.2;
	double FRAMEWORK_APPSERVER_SERVLETVERSION_23 = 2.3;
	double FRAMEWORK_APPSERVER_JSPVERSION_11 = 1.1;
	double FRAMEWORK_APPSERVER_JSPVERSION_12 = 1.2;

	// Standard context attribute for providing access to a system path.
	// The attribute key consists of a prefix string followed by the
	// type of the path. See below.
	String SYSTEM_PATH_PREFIX = "system.path.";

	// Supported system paths
	String SYSTEM_PATH_HOME = "home";
	/**
	 * Each of these is added to SYSTEM_PATH_PREFIX to form the key, e.g. "system.path.webinf".
	 */
	String SYSTEM_PATH_WEBINF = "webinf";
	String SYSTEM_PATH_WEBROOT = "webroot";
	String SYSTEM_PATH_CONFIG = "config";
	String SYSTEM_PATH_SCRIPTS = "scripts";
	String SYSTEM_PATH_TEMPLATES = "templates";
	String SYSTEM_PATH_LOGS = "logs";
	String SYSTEM_PATH_CLASSES = "classes";
	String SYSTEM_PATH_TEMPCLASSES = "tmpclasses";
	String SYSTEM_PATH_LIB = "lib";
	String SYSTEM_PATH_AUTODEPLOY = "autodeploy";
	String SYSTEM_PATH_INSTALL = "install";

	// Standard context key for objects available in scripting engines
	String SCRIPT_OBJECT_FRAMEWORK_APP = "app";

	// dispatch handler constants
	String REQUIRES_VALID_SESSION = "requiresValidSession";
	String DISPATCH_POSTFIX = ".do";
	String DISPATCH_METHOD = "method";
	String COMMAND_METHOD = "command"; // a method that simply processes a
										// command
	int DISPATCH_POSTFIX_LEN = IConstants.DISPATCH_POSTFIX.length();
	/**
	 * Length of "method", 6.
	 */
	int DISPATCH_METHOD_LEN = IConstants.DISPATCH_METHOD.length();
	String DISPATCH_TYPE = "type";

	String BASE_RESOURCE = "baseResourcePath";
	String SHELL_RULE_FOLDER = "shell.rule.folder";
	String SKIN_RULE_FOLDER = "skin.rule.folder";
	String PRESENTATION_DATA_OBJECT = "presentation.data.object";

	// Standard attribute key for defining the layout to use.
	String LAYOUT = "layout";
	String ERROR_LAYOUT = "errorLayout";
	String OUTER_LAYOUT = "outerLayout";

	String SHELL = "shell";
	String BASE_SHELL = "shell.base";
	String CURRENT_SHELL = "shell.current";

	String DEFAULT_SHELL = "shell.default";

	String SKIN = "skin";
	String BASE_SKIN = "skin.base";
	String CURRENT_SKIN = "skin.current";
	String DEFAULT_SKIN = "skin.default";

	
	String DEVICE = "device";
	String STYLE = "style";
	String STYLE_SERVER = "style.server";
	String RESOURCE = "resource";
	String EXTENSION = "extension";

	// Standard attribute key for storing the default layout assigned in the
	// dispatch map manager
	String DEFAULT_LAYOUT = "defaultLayout";

	String USE_STYLESHEET_MAP = "theme_map_stylesheet";

	// Commonly used names of standard attributes in the context
	String SERVER_URL = "serverUrl";
	String REQUESTED_SERVER_URL = "requestedServerUrl";
	String LAYOUT_PATH = "layoutPath";
	String SERVLET_PATH = "servletPath";
	String STATIC_PATH = "staticPath";
	String CONTEXT_PATH = "contextPath";
	String PORTLET_CONTEXT_PATH = "portletContextPath";
	String THEME_RELATIVE = "themeRelative";
	String APPLICATION = "applicationPath";

	String SCRIPTS = "scriptsPath";
	String CSS = "cssPath";
	String XSLT = "xsltPath";
	String IMAGES = "imagesCommon";
	String HELP = "helpPath";
	String EDITOR = "editorPath";
	String WIDGETS = "widgetsPath";
	/**
	 * The value is spelled "porltetPath"; lookups must use this exact string, not a corrected
	 * spelling.
	 */
	String PORTLET = "porltetPath";
	String WORKSPACES = "workspacesPath";
	String INCLUDES = "includesPath";
	String MAIL_PATH_KEY = "mailPath";
	
	// attributes with this key will contain the logged in user name 
	String LOGIN_NAME = "loginName";
	
	String MIME_TYPE = "mimeType";
	String CONTENT_TYPE = "contentType";
	String CHAR_SET = "charSet";
	
	// Default paths
	// Static web element path
	String DEFAULT_STATIC_PATH = "/static";
	String DEFAULT_STATIC_PORTLET_PATH = "/portletcontent";

	// Paths after static
	String APPLICATION_PATH = "app";
	String SCRIPTS_PATH = "scripts";
	String CSS_PATH = "css";
	String XSLT_PATH = "xslt";
	String IMAGES_PATH = "images";
	/**
	 * Holds a dotted key, unlike the plain path segments around it.
	 */
	String COMPONTENTS_MECHANICS = "skin.mech";
	String COMPONTENTS_PATH = "components";
	String HELP_PATH = "help";
	String EDITOR_PATH = "editor";
	String WIDGETS_PATH = "widgets";
	String WORKSPACES_PATH = "workspaces";
	String INCLUDES_PATH = "include";
	String MAIL_PATH = "mail";

	// second pass
	String SECOND_PASS_WIDGET_URL = "segment.secondPassWidget.url";

	// Standard context key for objects available in presentation engines
	String CONTEXT_OBJECT = "presentation.context.object";
	String SERIALIZE_RESULT = "serializeResult";
	String SERIALIZE_FILENAME = "serializeFileName";
	String SYSTEM_TITLE = "system.title";
	String SORT = "sort";
	String SORT2 = "sort2";
	String ORDER = "order";
	String ORDER2 = "order2";
	String LIMIT = "limit";
	String DEPTH = "depth";

	// user controled request parameters
	String USER_SORT = "user_" + SORT;
	String USER_SORT2 = "user_" + SORT2;
	String USER_ORDER = "user_" + ORDER;
	String USER_ORDER2 = "user_" + ORDER2;
	String USER_LIMIT = "user_" + LIMIT;

	// The draft spec used by DoCS exposed as a request parameter
	String DO_ACCEPT = "do:accept";
	String DO_ENCODING = "encoding";

	// Constants for buffered streaming
	String STYLE_NAME = "styleName";
	String BUFFER_OUTPUTSTREAM = "pagecontext.buffered.outputstream";
	String BUFFER_OUTPUTSTREAM_ORIGINAL = "pagecontext.buffered.outputstream.original";

	String HTTP_CONTENT_TYPE = "Content-Type";
	String HTTP_CONTENT_LENGTH = "Content-Length";
	String HTTP_USER_AGENT = "User-Agent";
	String HTTP_HEADER_FORM_ENCODED = "application/x-www-form-urlencoded";
	String HTTP_ACCEPT_ENCODING = "Accept-Encoding";
	String HTTP_CONTENT_ENCODING = "Content-Encoding";

	String HTTPS_PREFIX = "https://";
	String HTTP_PREFIX = "http://";
	String ENCODING_GZIP = "gzip";
	String ENCODING_NONE = "none";
	/**
	 * Value is "suppress", not "none"; do not confuse it with ENCODING_NONE.
	 */
	String DATACHANNEL_NONE = "suppress";

	// Content types
	String TEXT_XML = "text/xml";
	String TEXT_HTML = "text/html";
	String TEXT_PLAIN = "text/plain";
	String TEXT_IPL = "text/ipl";
	String TEXT_XHTML = "application/xhtml+xml";

	/**
	 * Content type codes; -1 means not determined and 0 means no content, and both lie below the
	 * real types 1 to 4.
	 */
	int CONTENT_UNKNOWN = -1;
	int CONTENT_NONE = 0;

	int CONTENT_TEXT_XML = 1;
	int CONTENT_TEXT_HTML = 2;
	int CONTENT_TEXT_PLAIN = 3;
	int CONTENT_TEXT_IPL = 4;

	String BEAN_PRESENTATION_ID = "presentationbean";
	String CURRENT_RESOURCE_ID = "current.resource";
	String TARGET_RESOURCE_ID = "target.resource";

	String TARGET_ID_PARAM = "targetID";

	// standard bean names
	String AUTH_BEAN_ID = "authbean";
	String EXCEPTION_BEAN_ID = "exceptionbean";
	String CONTEXT_BEAN_ID = "contextbean";

	// standard access models
	String PERMISSIVE_MODEL = "permissive";
	String RESTRICTIVE_MODEL = "restrictive";

	// Presence information for users
	String PRESENCE_LOGGED_OUT = "logged-out";
	String PRESENCE_LOGGED_IN = "logged-in";
	String PRESENCE_TIMED_OUT = "timed-out";

	String EXPIRE_POLICY_PROPERTY = "beanExpirePolicy";
	String EXPIRE_POLICY_EXPIRE = "expire";
	String EXPIRE_POLICY_DO_NOT_EXPIRE = "do_not_expire";
	String EXPIRE_POLICY_PORTLET = "portlet";
	// all the portletIds 	
	String EXPIRE_SESSION_LIST ="_resources_rendered";
	String TAG_BR = "<br/>";
	String DCS_EMAIL_FROM = "dcs.email.from";
	String DCS_EMAIL_ADDRESS = "dcs.email.address";
	String ADMIN_EMAIL_ADDRESS = "admin.email.address";
	
	/**
	 * Key of the development mode setting.
	 */
	String FRAMEWORK_DEV_MODE = "framework.dev.mode";
}
