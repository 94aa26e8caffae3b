/*
 * Declares the portal-specific rule operations on top of IRuleMechanics, plus the string keys that
 * rule code shares. The constants fall into four groups: data-source names a rule can refer to,
 * attribute names stored with a rule, rule configuration contexts, and folder keys. A caller first
 * gets an IRuleBuilder and then passes it to getRuleFromThingID or getRuleFromView to turn stored
 * rules into IRule objects. getRuleThingID goes the other way.
 */
package com.talrero.portal.mech.rules;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * Interface for PortalRulesMechanicsImpl.
 * 
 */
public interface IPortalRulesMechanics extends IRuleMechanics
{
    // user attributes
    static public final String USER = "user";

    // request parameters
    static public final String REQUEST = "request";

    static public final String PORTAL_RESOURCE="portalResource";

    static public final String CONTEXT="context";

    // supported data sources and names
    static public final String CAF = "caf";
    static public final String DOMAIN = "domain";
    static public final String GROUP_DNS = "groupMembershipDNs";
    static public final String ROLE_DNS = "roleMembershipDNs";

    static public final String ATTRIBUTE = "attribute";
    static public final String HEADER = "header";
    static public final String TYPE = "XTypeName";
    static public final String VIEW = "view";
    static public final String ALIASES = "aliases";

    // storage attributes
    static public final String ATTR_ID = "thingID";
    static public final String ATTR_LEGACY = "legacy";
    static public final String ATTR_ORIG_TEXT = "origText";
    static public final String ATTR_PARENT_ID = "parentID";
    static public final String ATTR_RULE_EDITING_CONTEXT = "ruleEditingContext";

    // rule configuration contexts
    static public final String CONTEXT_SHELL_RULE = "rule.context.shell";
    /**
     * Each rule.context key here has a rule.folder key of the same kind below, for example
     * CONTEXT_SKIN_RULE and STORAGE_SKIN_RULE.
     */
    static public final String CONTEXT_SKIN_RULE = "rule.context.skin";
    static public final String CONTEXT_LOGIN_RULE = "rule.context.login";
    static public final String CONTEXT_RENDERER_RULE = "rule.context.renderer";
    static public final String CONTEXT_START_PAGE_RULE = "rule.context.startpage";
    static public final String CONTEXT_LOCALE_RULE = "rule.context.locale";
    static public final String CONTEXT_RESPONSE_HEADERS_RULE = "rule.context.responseheaders";

    // rule locations (used for creation and lookup of the location folder)
    static public final String STORAGE_SHELL_RULE = "shell.rule.folder";
    static public final String STORAGE_SKIN_RULE = "skin.rule.folder";
    static public final String STORAGE_LOGIN_RULE = "loginpage.rule.folder";
    static public final String STORAGE_RENDERER_RULE = "renderer.rule.folder";
    static public final String STORAGE_START_PAGE_RULE = "startpage.rule.folder";
    static public final String STORAGE_LOCALE_RULE = "locale.rule.folder";
    static public final String STORAGE_RESPONSE_HEADERS_RULE = "responseheaders.rule.folder";

    static public final String IS_DESCENDANT = "isDescendant";
    static public final String DEFAULT_RULE_EDITING_CONTEXT = "portal.rule.editing.context";


    /**
     * Returns the builder that getRuleFromThingID and getRuleFromView need as their first
     * argument.
     */
    public IRuleBuilder getRuleBuilder(boolean useRuleManager)
        throws PortalException;

    public IRuleContext getRuleContext(boolean useRuleManager)
        throws PortalException;

    /**
     * Same as the single-argument overload, but it also takes a rule server URL.
     */
    public IRuleContext getRuleContext(boolean useRuleManager, IURI ruleServerURL)
        throws PortalException;

    public IRule getRuleFromThingID(IRuleBuilder ruleBuilder, IThingID ruleID)
        throws PortalException;

    /**
     * Builds an IRule from an IRuleView, the element type of the list that
     * IRuleMechanics.getOrderedRules returns.
     */
    public IRule getRuleFromView(IRuleBuilder ruleBuilder, IRuleView ruleView)
        throws PortalException;

    /**
     * One of two overloads: this one takes the rule name as an IURI, the next takes it as a plain
     * String.
     */
    public IPortalRuleEditingContext getRuleEditingContext(IURI ruleName)
        throws PortalException;

    public IPortalRuleEditingContext getRuleEditingContext(String ruleName)
        throws PortalException;

    /**
     * Maps an IRule back to its storage ID, the opposite direction from getRuleFromThingID.
     */
    public IThingID getRuleThingID(IRule rule)
        throws PortalException;

}
