/*
 * Holds plain string constants that name mechanics types; the interface declares no methods.
 */
package com.talrero.portal.mech;

public interface IMechanicsNames
{
    public static final String ACCESS = "access";
    public static final String ALIAS = "alias";
    public static final String BUILDER = "builder";
    public static final String CLASSMANAGER = "classmanager";
    public static final String CLIPBOARD = "clipboard";
    /**
     * CONTENT and META_CONTENT both hold "content", so the two cannot be told apart when compared
     * as strings.
     */
    public static final String CONTENT = "content";
    public static final String DIRECTORY_SYSTEM = "directorysystem";
    public static final String DIRECTORY_SERVICE = "directoryservice";
    public static final String GROUP = "group";
    public static final String USER = "user";
    public static final String ROLE = "role";
    public static final String PRINCIPAL = "principal";
    public static final String PRINCIPAL_ATTRIBUTE = "principalattribute";
    public static final String WEB_SPACE = "webspace";
    public static final String INSTALL = "install";
    /**
     * The META_* values carry no meta prefix; for example META_BASIC is just "basic".
     */
    public static final String META_BASIC = "basic";
    public static final String META_CONTENT = "content";
    public static final String META_FOLDER = "folder";
    public static final String META_LINK = "link";
    public static final String META_STYLE = "style";
    public static final String META_TOPIC = "topic";
    public static final String META_VERSIONABLE = "versionable";
    public static final String SUBSCRIBABLE = "subscribable";
    public static final String PORTLET_PROVIDER = "portletprovider";
    public static final String PORTLET = "portlet";
    /**
     * The only value that joins its words with an underscore; the other multiword values run their
     * words together.
     */
    public static final String PORTLETAPP_PORTLET = "portletapp_portlet";
    /**
     * PORTLET_WORKSPACE and PORTLET_TEMPLATE drop the portlet part in their values, giving
     * "workspace" and "template".
     */
    public static final String PORTLET_WORKSPACE = "workspace";
    public static final String PORTLET_TEMPLATE = "template";
    public static final String POLICY = "policy";
    public static final String PORTAL = "portal";
    public static final String REMOTE_ALIAS = "remotealias";
    /**
     * RULES, SHELL and SKIN use wm_xt_ prefixed values instead of a plain lower-case word.
     */
    public static final String RULES = "wm_xt_portalrules";
    public static final String SCHEDULE = "schedule";
    public static final String SCHEDULE_PUBLISH = "schedpub";
    public static final String SHELL = "wm_xt_shell";
    public static final String SKIN = "wm_xt_skin";
    public static final String SYSTEM = "system";
    public static final String TOPIC_SPACE = "topicspace";
    public static final String WORKFLOW = "workflow";
    public static final String WORKFLOW_FACTORY = "workflowfactory";
    public static final String VERSIONING = "versioning";
    public static final String TASK = "task";
    public static final String DYNAMIC_PORTLET_INSTALL = "dynamicportletinstall";
    public static final String SOCIALBPM_CHART = "socialbpmchart";
    public static final String SEARCH_AND_FILTER_FACTORY = "searchandfilterfactory";
}
