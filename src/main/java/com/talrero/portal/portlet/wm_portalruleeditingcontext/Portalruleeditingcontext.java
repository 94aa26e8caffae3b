/*
 * Portlet bean that serves as a rule editing context proxy: getContext builds one
 * PortalEditingContext on first use and caches it until release. The context gets the portlet's
 * ThingID, the URI of the rule storage folder property, and a storage alias made from the
 * portlet's last alias key. The bean's two properties, rule storage folder and target picker, are
 * stored through setProperty and read back with empty values turned into null.
 * getRuleStorageFolderID resolves the storage folder, falling back to the session rule's parentID
 * attribute when the property is empty.
 */
package com.talrero.portal.portlet.wm_portalruleeditingcontext;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingContext;
import com.talrero.caf.rules.edit.IRuleEditingContextProxy;
import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portlet.beans.JspPortletBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Collection;

public class Portalruleeditingcontext extends JspPortletBean implements IRuleEditingContextProxy
{
    private static final long serialVersionUID = 1708219249645331981L;

    public static final String PROPERTY_RULESTORAGEFOLDER = "ruleStorageFolder";
    public static final String PROPERTY_TARGETPICKER = "targetPicker";

    /**
     * Cached context, created on the first getContext call and reused afterwards; cleared by
     * release.
     */
    private PortalEditingContext m_ruleEditingContext;

    public Portalruleeditingcontext() { }

    public void release()
    {
        super.release();
        // Dropping the cache makes the next getContext rebuild the context, picking up the current
        // folder property and alias keys.
        m_ruleEditingContext = null;
    }

    // IRuleEditingContextProxy Implementation
    public IRuleEditingContext getContext() throws RuleException
    {
        try
        {
            if (m_ruleEditingContext == null)
            {
                IURI ruleStorageFolderURI = PortalSystem.getPortalSystem().acquireURI(this.getRuleStorageFolder());

                IThingID id = getPortletThingID();
                        
                IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
                // The alias mechanics are fetched by the name "alias" from the mechanics manager
                // and cast, then asked for every alias key registered for this portlet's ThingID.
                IAliasMechanics am = (IAliasMechanics)mm.getMechanics("alias");
                
                Collection<IAliasKey> lookupAliasKeys = am.lookupAliasKeys(id);
                
                String ruleEditingStorageAlias = null;
                
                IAliasKey[] keys = lookupAliasKeys.toArray(new IAliasKey[lookupAliasKeys.size()]);
                IAliasKey key = null;
                
                // the storage alias is derived from the portlet's last alias key
                key = keys[keys.length-1];
                
                // For a last key named "ruleSet", the alias becomes "ruleSet.xml".
                ruleEditingStorageAlias = key.getKeyName()+".xml";

                m_ruleEditingContext = new PortalEditingContext(id, ruleStorageFolderURI, ruleEditingStorageAlias);
            }
            return m_ruleEditingContext;
        }
        catch (PortalException e)
        {
            // Portal failures from the URI lookup, the alias lookup or construction are rewrapped
            // as RuleException, the only checked exception this proxy method declares.
            throw new RuleException(e);
        }
    }

    /**
     * Get the ThingID of the rule storage folder.
     */
    public IThingID getRuleStorageFolderID(IRuleEditingSession session)
    throws PortalException, RuleException
    {
        String ruleStorageFolder = this.getRuleStorageFolder();

        // When the folder property is unset or empty, the folder comes from the session's rule
        // instead; with no rule, the value passed on stays null.
        if (StringTools.isEmpty(ruleStorageFolder))
        {
            IRule rule = session.getRule();
            if (rule != null)
            {
                ruleStorageFolder = (String)rule.getAttributes().get("parentID");
            }
        }

        // The acquired URI is cast to IThingID, so a string naming some other kind of URI fails
        // here with a ClassCastException.
        return (IThingID)PortalSystem.getPortalSystem().acquireURI(ruleStorageFolder);
    }

    /**
     * Set the folder where rules are stored.
     */
    public void setRuleStorageFolder(String value)
    {
        this.setProperty(PROPERTY_RULESTORAGEFOLDER, value);
    }

    public String getRuleStorageFolder() throws PortalException
    {
        String strValue = this.getPropertyAsString(PROPERTY_RULESTORAGEFOLDER, null);
        // An empty stored value is reported as null, so callers only need a null check.
        if (StringTools.isEmpty(strValue))
        {
            return null;
        }
        else
        {
            return strValue;
        }
    }

    public void setTargetPicker(String value)
    {
        this.setProperty(PROPERTY_TARGETPICKER, value);
    }

    public String getTargetPicker() throws PortalException
    {
        String strValue = this.getPropertyAsString(PROPERTY_TARGETPICKER, null);
        if (StringTools.isEmpty(strValue))
        {
            return null;
        }
        else
        {
            return strValue;
        }
    }
}
