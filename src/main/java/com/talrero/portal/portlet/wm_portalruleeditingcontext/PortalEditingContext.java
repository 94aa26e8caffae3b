/*
 * Rule editing context for the portal that keeps a storage alias handed in at construction and
 * returns it as the storage alias, points the base class at the portlet's resource bundle, and
 * stamps every session it creates with this context's ID.
 */
package com.talrero.portal.portlet.wm_portalruleeditingcontext;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.rules.impl.BasePortalRuleEditingContext;
import com.talrero.portal.portlet.wm_portalruleeditingcontext.resources.PortalruleeditingcontextResources;
import com.talrero.portal.system.IURI;

import java.util.ResourceBundle;

public class PortalEditingContext extends BasePortalRuleEditingContext
{
    /**
     * Name of the storage entry for rule editing, such as "ruleSet.xml"; assigned only in the
     * constructor and read back by getAliasForRuleEditingContextStorage.
     */
    private String m_ruleEditingStorageAlias;

    public PortalEditingContext(Object id, IURI storageFolderURI, String ruleEditingStorageAlias)
    throws PortalException
    {
        super(id, storageFolderURI);
        m_ruleEditingStorageAlias = ruleEditingStorageAlias;
    }

    @Override
    public IRuleEditingSession createNewSession(IRuleBuilder ruleBuilder, IRule rule, boolean isDesignTime)
    throws RuleException
    {
        IRuleEditingSession res = super.createNewSession(ruleBuilder, rule, isDesignTime);

        // The base class builds the session first, then this context's getID() is stored under
        // "ruleType" in the session's attributes before the session is returned.
        res.getAttributes().put("ruleType", getID());
        return res;
    }

    protected Class<? extends ResourceBundle> getResourceBundleClass()
    {
        return PortalruleeditingcontextResources.class;
    }

    protected String getAliasForRuleEditingContextStorage() throws PortalException
    {
        return m_ruleEditingStorageAlias;
    }
}
