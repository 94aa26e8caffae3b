package com.talrero.portal.service.portlet;

/**
 * Various constants used by the Portlet Service.
 *
 */
public interface IPortletConstants
{
    /** Log service page logging category name */
    public final static String LOG_CATEGORY = "portlet";

    /**
     * The key is exactly "pageContext", the name JSP gives its implicit page context object.
     * Changing the spelling breaks lookups by that name.
     */
    public final static String CONTEXT_ATTR_PAGECONTEXT = "pageContext";

    /**
     * The value meaning no data channel is spelled "suppress", not "none". Compare against this
     * constant rather than a literal.
     */
    public final static String DATACHANNEL_NONE = "suppress";

    /**
     * These MIME strings match the CONTENT_* codes below: text/xml is CONTENT_TEXT_XML (1),
     * text/html is 2, text/plain is 3 and text/ipl is 4. CONTENT_UNKNOWN (-1) and CONTENT_NONE (0)
     * have no string. Keep both lists aligned when adding a type.
     */
    public static final String TEXT_XML = "text/xml";
    public static final String TEXT_HTML = "text/html";
    public static final String TEXT_PLAIN = "text/plain";
    public static final String TEXT_IPL = "text/ipl";

    /** Content type is unknown */
    public static final int CONTENT_UNKNOWN = -1;

    /** No content type */
    public static final int CONTENT_NONE = 0;

    /** Content type is text/xml */
    public static final int CONTENT_TEXT_XML = 1;

    /** Content type is text/html */
    public static final int CONTENT_TEXT_HTML = 2;

    /** Content type is text/plain */
    public static final int CONTENT_TEXT_PLAIN = 3;

    /** Content type is text/ipl */
    public static final int CONTENT_TEXT_IPL = 4;


    /**
     * The trailing slash lets a portlet name be appended directly, for example "/ui/portlets/" +
     * name.
     */
    public static final String PORTLETS_HOME = "/ui/portlets/";

    /** Portlet bean name */
    public static final String PORTLET_BEAN_NAME = "portlet";
    /**
     * This bean name differs from PORTLET_BEAN_NAME ("portlet"). Use the constant that matches the
     * bean being looked up.
     */
    public static final String XTYPE_BEAN_NAME = "xtypeBean";


    /** Holds the default portlet resources base name. */
    public static final String DEFAULT_PORTLET_RESOURCE_NAME = "widget";

    /** Holds the default major portlet version. */
    public static final int DEFAULT_MAJOR_VERSION = 1;

    /** Holds the default minor portlet version. */
    public static final int DEFAULT_MINOR_VERSION = 0;

    /** Holds the default portlet version. */
    public static final String DEFAULT_VERSION = DEFAULT_MAJOR_VERSION + "." + DEFAULT_MINOR_VERSION;

    //======================================================
    // JSP property names - those are standard properties always be written to JSP
    public static final String PROPERTY_URI = "uri";
    /**
     * Property names are case-sensitive and mixed. "proxyuri" is all lower case, while
     * "resourceURI", "cacheAge" and "visualStyle" are camel case. Always copy them from these
     * constants.
     */
    public static final String PROPERTY_PROXY_URI = "proxyuri";
    public static final String PROPERTY_RESOURCE_URI = "resourceURI";
    public static final String PROPERTY_ID = "id";
    public static final String PROPERTY_CLASS = "class";
    public static final String PROPERTY_WIDTH = "width";
    public static final String PROPERTY_BGCOLOR = "bgcolor";
    public static final String PROPERTY_CACHE_AGE = "cacheAge";
    public static final String PROPERTY_VISUAL_STYLE = "visualStyle";
    public static final String PROPERTY_CONTENT_TYPE = "contentType";
    /**
     * The constant is named PROPERTY_SCROLL, but the key written is "scrollType".
     */
    public static final String PROPERTY_SCROLL = "scrollType";
    /**
     * The constant is named XTYPEINSTANCE, but the key written is "xthingID". Lookups must use
     * that string.
     */
    public static final String PROPERTY_XTYPEINSTANCE = "xthingID";
    /**
     * This key starts with an underscore, like PROPERTY_GROUP_DEFAULT ("_default").
     */
    public static final String PROPERTY_OVERRIDES = "_propertyOverrides";
    public static final String PROPERTY_PAGE_ID = "pageID";
    /**
     * "finishUrl" and "cancelUrl" are portlet properties. They are separate from
     * PARAMETER_RETURN_URL ("returnUrl"), the request parameter for returning after controller
     * operations.
     */
    public static final String PROPERTY_FINISH_URL = "finishUrl";
    public static final String PROPERTY_CANCEL_URL = "cancelUrl";
    /**
     * The property key is "windowState". It is not the same as WINDOW_STATE ("wmp_ws"), which is
     * the system request parameter for the window state.
     */
    public static final String PROPERTY_WINDOW_STATE = "windowState";
    /**
     * The values are lower case. DEFAULT_WINDOW_STATE refers to WINDOW_STATE_NORMAL, so changing
     * "normal" here also changes the default.
     */
    public static final String WINDOW_STATE_NORMAL = "normal";
    public static final String WINDOW_STATE_COLLAPSED = "collapsed";
    public static final String WINDOW_STATE_MAXIMIZED = "maximized";
    public static final String PROPERTY_NOTITLEBAR = "noTitleBar";

    /**
     * Metadata property: Name of the thing that display to user
     */
    public static final String PROPERTY_NAME = "name";

    /**
     * Metadata property: Description of the thing.
     */
    public static final String PROPERTY_DESCRIPTION = "description";

    /**
     * Metadata property: Parent ID of the thing.
     */
    public static final String PROPERTY_FOLDER = "parentID";

    /**
     * Metadata property: Array of reference IDs.
     */
    public static final String PROPERTY_TOPICS = "referenceIDs";

    /**
     * Property group: General metadata
     */
    public static final String PROPERTY_GROUP_GENERAL = "general" ;

    /**
     * Property group: Location
     */
    public static final String PROPERTY_GROUP_LOCATION = "location" ;

    /**
     * Property group: Default properties
     */
    public static final String PROPERTY_GROUP_DEFAULT = "_default" ;

    /**
     * Property group: Publish properties
     */
    public static final String PROPERTY_GROUP_PUBLISH = "publish" ;


    /**
     * Property group: Instance properties
     */
    public static final String PROPERTY_GROUP_INSTANCE = "instance" ;

    /**
     * CAF default property group name.
     */
    public static final String PROPERTY_GROUP_CAF_DEFAULT = "portlet-preferences";

    /**
     * Rendering pass parameter
     */
    public static final String PARAMETER_RENDERINGPASS = "pass";

    /**
     * Name of the parameter used to pass resource ID for co-existing client rendering pass.
     */
    public static final String PARAMETER_CURRENTRESOURCEID = "currentResourceID";

    /** The parameter that stores the url to return after finishing controller operations. */
    public static final String PARAMETER_RETURN_URL = "returnUrl";

    //======================================================
    // IPortletInfo resource keys
    //======================================================
    /** Default portlet resource bundle class. Requires two parameters: [0] - portlet name , [1] - resource name */
    public static final String DEF_RESOURCE_BUNDLE_CLASS = "com.talrero.portal.portlet.{0}.resources.{1}Resources";
    /** Default portlet descriptor resource bundle class. Requires two parameters: [0] - portlet name , [1] - resource name */
    public static final String DESCR_RESOURCE_BUNDLE_CLASS = "com.talrero.portal.portlet.{0}.resources.{1}DescriptorResources";
    /** Portlet title resource key */
    public static final String RBKEY_PORTLET_TITLE = "javax.portlet.title";
    /** Portlet short title resource key */
    public static final String RBKEY_PORTLET_SHORTTITLE = "javax.portlet.short-title";
    /** Portlet category resource key */
    public static final String RBKEY_PORTLET_CATEGORY = "javax.portlet.category";
    /** Prefix for a portlet preference name, must be concatenated with a preference name: javax.portlet.preference.name.[pref_name] */
    public static final String RBKEY_PREFERENCE_NAME = "javax.portlet.preference.name.";
    /** Prefix for a portlet preference description, must be concatenated with a preference name: javax.portlet.preference.description.[pref_name] */
    public static final String RBKEY_PREFERENCE_DESCRIPTION = "javax.portlet.preference.description.";
    /** Prefix for a portlet preference value, must be concatenated with a preference name: javax.portlet.preference.value.[pref_name]{index} */
    public static final String RBKEY_PREFERENCE_VALUE = "javax.portlet.preference.value.";
    /** Prefix for a portlet preference validation regexp, must be concatenated with a preference names: javax.portlet.preference.validate.regext.[group_name].[pref_name] */
    /** Deprecated: Use Property editor parameters instead **/
    @Deprecated
    public static final String RBKEY_PREFERENCE_VALIDATE_REGEXP = "javax.portlet.preference.validate.regext.";
    /** Prefix for a portlet preference error message, must be concatenated with a preference names: javax.portlet.preference.validate.error.[group_name].[pref_name] */
    /** Deprecated: Use Property editor parameters instead **/
    @Deprecated
    public static final String RBKEY_PREFERENCE_VALIDATE_ERROR = "javax.portlet.preference.validate.error.";
    /** Prefix for a portlet preference param validation regex. Requires a parameter name. */
    public static final String RBKEY_PREFERENCE_PROPEDITOR_PARAM_VALIDATE_REGEX = "javax.portlet.preference.propertyeditor.param.{0}.validationRegexp";
    /** Prefix for a portlet preference param validation error message. Requires a parameter name. */
    public static final String RBKEY_PREFERENCE_PROPEDITOR_PARAM_VALIDATE_ERROR = "javax.portlet.preference.propertyeditor.param.{0}.validationRegexpMsg";
    /** Prefix for a portlet preference select resource key, must be concatenated with a preference names: javax.portlet.preference.select.[group_name].[pref_name] */
    /** Deprecated: Use Property editor parameters instead **/
    @Deprecated
    public static final String RBKEY_PREFERENCE_SELECT = "javax.portlet.preference.select.";
    /** Prefix for a portlet preference property editor parameter. Requires two parameters: [0] - parameter name , [1] - preference name */
    public static final String RBKEY_PREFERENCE_PROPEDITOR_PARAM = "javax.portlet.preference.propertyeditor.param.{0}.{1}";
    /** Prefix for a portlet group name, must be concatenated with a group name: javax.portlet.group.name.[group_name] */
    public static final String RBKEY_GROUP_NAME = "javax.portlet.group.name.";
    /** Prefix for a portlet method name, must be concatenated with a method name: javax.portlet.method.name.[method_name] */
    public static final String RBKEY_METHOD_NAME = "javax.portlet.method.name.";
    /** Prefix for a portlet layout name, must be concatenated with a layout name: javax.portlet.layout.name.[layout_name] */
    public static final String RBKEY_LAYOUT_NAME = "javax.portlet.layout.name.";

    /** Standard help layout. */
    public static final String HELP_LAYOUT = "helpLayout";

    /** The name of the layout that renders help page. */
    public static final String HELP_JSP = "/ui/app/helpframe";

    /** The layout that render the portlet help page its self. */
    public static final String HELP_PAGE_JSP = "/ui/app/help";

    // Prefix for portlet wiring properties strings.
    public static final String WIRING_PROPERTY_PREFIX = "wiring.";

    /** no portlet namespace */
    public static final String NO_NAMESPACE = "";
    /** shared portlet namespace */
    public static final String SHARED_NAMESPACE = "sh";
    /** System parameters prefix */
    public static final String SYSTEM_PARAM_PREFIX = "wmp_";
    /** PortletMode */
    public static final String PORTLET_MODE = SYSTEM_PARAM_PREFIX + "pm";
    /** WindowState */
    public static final String WINDOW_STATE = SYSTEM_PARAM_PREFIX + "ws";
    /** Action target */
    public static final String TARGET_ACTION = SYSTEM_PARAM_PREFIX + "ta";
    /** View target */
    public static final String TARGET_VIEW = SYSTEM_PARAM_PREFIX + "tv";
    /** Keep portlet state across page navigation */
    public static final String KEEP_STATE = SYSTEM_PARAM_PREFIX + "ks";
    /** Cleanup portlet state */
    public static final String RESET_STATE = SYSTEM_PARAM_PREFIX + "rs";
    /** Target portlet component */
    public static final String TARGET_COMPONENT = SYSTEM_PARAM_PREFIX + "tc";
    /** Type of request been sent from the UI */
    public static final String REQUEST_TYPE = SYSTEM_PARAM_PREFIX + "rt";
    /** Axsrf parameter name */
    public static final String AXSRFT = SYSTEM_PARAM_PREFIX + "ax";

    /** Default window state */
    public static final String DEFAULT_WINDOW_STATE = WINDOW_STATE_NORMAL;

    /** Default portlet mode */
    public static final String DEFAULT_PORTLET_MODE = "view";

    /** CAF-related system parameters prefix */
    public static final String CAF_NAMESPACE = "caf_";
    /** Proxy Thing ID parameter */
    public static final String PROXY_THING_ID = CAF_NAMESPACE + "proxyThingID";

    /** 'Portal Controller Application' parameters prefix */
    public static final String PCA_PARAM_PREFIX = "pca_";
    /** Controller method parameter name */
    public static final String PORTLET_METHOD = PCA_PARAM_PREFIX + "m";
    /** Controller layout parameter name */
    public static final String PORTLET_LAYOUT = PCA_PARAM_PREFIX + "l";
    /** Error layout parameter name */
    public static final String ERROR_LAYOUT = PCA_PARAM_PREFIX + "e";
    /** Previous layout parameter name */
    public static final String PREV_LAYOUT = PCA_PARAM_PREFIX + "p";
    /** Controller method parameter value when no method is being invoked */
    public static final String PORTLET_METHOD_VOID = "void";

    /** A token that is used to separate component portlet type names for composite portlets **/
    public static final String COMPOSITE_PORTLET_TYPE_NAME_DELIMITER = "___";

    /**
     * Preferences key name.
     */
    public static final String PREFERENCES_KEY = "preferences";


}
