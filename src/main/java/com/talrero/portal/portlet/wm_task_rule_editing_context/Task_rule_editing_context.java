/*
 * A portlet bean that stores three string properties and builds a TaskRuleEditingContext from
 * them. The context is built lazily on the first getContext call and reused until release clears
 * it. Each getter turns an empty or absent property into null. Because the context is cached,
 * property changes made after the first getContext call take effect only after release.
 */
package com.talrero.portal.portlet.wm_task_rule_editing_context;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingContext;
import com.talrero.caf.rules.edit.IRuleEditingContextProxy;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

/**
 * Portlet bean that supplies a task rule editing context built from its
 * task definition, rule type and rules storage folder properties.
 */
public class Task_rule_editing_context extends JspPortletBean implements IRuleEditingContextProxy
{
    private static final long serialVersionUID = 6825741362513517622L;
    public static final String PROPERTY_TASKDEFINITIONURI = "taskDefinitionURI";
    public static final String PROPERTY_RULETYPE = "ruleType";
    public static final String PROPERTY_RULESSTORAGEFOLDER = "rulesStorageFolder";
    
    /**
     * Set on the first getContext call and cleared by release.
     */
    protected TaskRuleEditingContext m_ruleEditingContext;

	@Override
	public void release()
	{
		super.release();
		m_ruleEditingContext = null;
	}

	public IRuleEditingContext getContext() throws RuleException
	{
		try
		{
			if(m_ruleEditingContext == null)
			{
				// Both strings are resolved through the portal system before construction, so the
				// context receives IURI objects rather than raw aliases.
				IURI taskDefURI = PortalSystem.getPortalSystem().acquireURI(getTaskDefinitionURI());
				IURI rulesStorageFolderURI = PortalSystem.getPortalSystem().acquireURI(getRulesStorageFolder());
				// The portlet's thing id becomes the context id.
				m_ruleEditingContext = new TaskRuleEditingContext(getPortletThingID(), rulesStorageFolderURI, getRuleType(), taskDefURI);
			}
			return m_ruleEditingContext;
		}
		catch(PortalException e)
		{
			// Wrapped because getContext may only throw RuleException.
			throw new RuleException(e);
		}		
	}
    
    public void setTaskDefinitionURI(String value)
    {
        setProperty(PROPERTY_TASKDEFINITIONURI, value);
    }

    public String getTaskDefinitionURI() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_TASKDEFINITIONURI, null);
        // Normalizing an empty string to null lets callers test a single value for "not set".
        if(StringTools.isEmpty(strValue)) 
            return null;
        else
            return strValue;
    }

    public void setRuleType(String value)
    {
        setProperty(PROPERTY_RULETYPE, value);
    }

    public String getRuleType() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_RULETYPE, null);
        if(StringTools.isEmpty(strValue)) 
            return null;
        else
            return strValue;
    }

    public void setRulesStorageFolder(String value)
    {
        setProperty(PROPERTY_RULESSTORAGEFOLDER, value);
    }

    public String getRulesStorageFolder() throws PortalException
    {
        String strValue = getPropertyAsString(PROPERTY_RULESSTORAGEFOLDER, null);
        if(StringTools.isEmpty(strValue)) 
            return null;
        else
            return strValue;
    }
}
