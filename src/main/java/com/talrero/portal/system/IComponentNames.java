/*
 * Defines the string names under which the portal's internal components are known. Several values
 * equal deprecated provider constants in IComponentProvider, such as "meta", "mechanics", "cache",
 * "command" and "bizPolicy", so both constants refer to the same component.
 */
package com.talrero.portal.system;

/**
 *  This class lists the names of the internal Components.
 */
public interface IComponentNames
{   
    public static final String DIRECTORY            = "directory";
    public static final String CONTENT              = "content";
    public static final String EVENT                = "event";
    public static final String ACCESS               = "access";
    public static final String WORKFLOW             = "workflow";
    public static final String WORKFLOW_META        = "workflowmeta";
    public static final String VERSION              = "version";
    public static final String PORTLET              = "portlet";
    public static final String INSTALL              = "install";
    /**
     * Mixed-case names such as this become "classmanager" when ComponentUtil.constructComponentKey
     * builds a key from them, because it lowercases its result.
     */
    public static final String CLASS                = "classManager";
    public static final String BUNDLE               = "bundleManager";
    public static final String META                 = "meta";
    public static final String CACHE                = "cache";
    public static final String MECHANICS            = "mechanics";
    public static final String COMMAND              = "command";
    public static final String BIZPOLICY            = "bizPolicy";
    public static final String WEB_APPLICATION      = "webApp";
    public static final String APP_SERVER_SYSTEM    = "appServerSystem";
    public static final String CLUSTER              = "cluster";
    public static final String CONTEXT              = "context";
    public static final String WEBSERVICE           = "webservice";
    public static final String GLOBAL               = "global";
    public static final String TASK                 = "task";
    public static final String NOODLE               = "noodle";
    public static final String AUDIT                = "auditManager";
    public static final String BCGADGET             = "BCGadget";
    /**
     * Deprecated together with IComponentProvider.POLICY_PROVIDER, which holds the same "policy"
     * value.
     */
    @Deprecated
    public static final String POLICY               = "policy";
}
