package com.talrero.deployer.common.acdl;

/**
 * Asset types and application namespaces of the asset composite descriptor language.
 */
public class AcdlConstants
{
    /**
     * Application (runtime) that owns an asset a dependency points at.
     */
    public enum SAGApplicationNs
    {
        MWS("MWS"),
        IS("IS"),
        /**
         * The namespace text need not match the constant name: RULES gives "Rules".
         */
        RULES("Rules");

        private final String m_namespace;

        private SAGApplicationNs(String namespace)
        {
            m_namespace = namespace;
        }

        /**
         * Written as the namespace attribute of a dependency.
         */
        public String getNamespace()
        {
            return m_namespace;
        }
    }

    /**
     * Asset types. {@link #getType()} is the prefix of asset IDs (it ends with '.'),
     * {@link #getImplType()} the implementation type named in the descriptor.
     */
    public enum SAGAssetType
    {
        /**
         * Each argument is the implementation type; getType derives the ID prefix from it.
         */
        MWS_TASK("Task"),
        MWS_CAFAPP("CAFApplication"),
        MWS_SKIN("Skin"),
        MWS_SHELL("Shell"),
        MWS_FOLDER("Folder"),
        MWS_PORTLET("Portlet"),
        MWS_RENDERER("Renderer"),
        MWS_REALM("SecurityRealm"),
        MWS_SEARCH("SavedSearch"),
        MWS_DIRECTORY("DirectoryService"),
        MWS_DATASOURCE("DataSource"),
        MWS_ROLE("Role"),
        MWS_GROUP("Group"),
        MWS_USER("User"),
        MWS_CALENDAR("BusinessCalendar"),
        MWS_CERTIFICATE("Certificate"),
        MWS_RUNTIMECONFIG("RuntimeConfig"),
        MWS_ACCESSPRIVILEGE("AccessPrivilege"),
        MWS_FUNCPRIVILEGE("FunctionalPrivilege"),
        MWS_RULE_SHELL("ShellRule"),
        MWS_RULE_SKIN("SkinRule"),
        MWS_RULE_LOGIN("LoginPageRule"),
        MWS_RULE_STARTPAGE("StartPageRule"),
        MWS_RULE_RENDER("RenderingRule"),
        MWS_RULE_LOCALE("LocaleRule"),
        IS_NSASSET("ns"),
        RULES_RULESET("RuleSet"),
        RULES_DECISIONTABLE("DecisionTable"),
        AppPlatform_Bundle("Bundle"),
        AppPlatform_Config("Configuration"),
        AppPlatform_JndiResource("JndiResource"),
        AppPlatform_Service("Service"),
        AppPlatform_WepApp("WebApp");

        private final String m_implType;

        private SAGAssetType(String implType)
        {
            m_implType = implType;
        }

        public String getType()
        {
            // Example: MWS_TASK gives "Task.", IS_NSASSET gives "ns.".
            return m_implType + ".";
        }

        public String getImplType()
        {
            return m_implType;
        }
    }
}
