/*
 * Resolves rule terms that name portal resources and answers functions on the resolved object.
 * obtainTargetObject turns the current-resource marker, a URI string or an IURI into the looked-up
 * IThing or IDirPrincipal, or null. handlesObject accepts a term exactly when that gives non-null,
 * and invoke resolves it again before dispatching. XTypeName, view and aliases are answered by
 * helpers; other names fall back to reflection on the resolved object.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseRuleObjectResolver;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PerfUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The PortalResourceRuleResolver acts as an object resolver for portal resources.  This resolver takes
 * the object passed in (either a URI or a string naming a resource) and resolves it into
 * an IThing or IDirPrincipal object.  Additionally the resolver provides function support for the following:
 * <ul>
 * <li />getXTypeName - Returns the XType name of the thing.
 * <li />getView - Returns an IView object for the thing.
 * <li />getAliases - Returns the alias names of the thing.
 * </ul>
 */
public class PortalResourceRuleResolver extends BaseRuleObjectResolver
{
    /**
     *  When passed in the term will get the context and return the current resource
     */
    public static final Object PROXY_CURRENT_RESOURCES = new Object();
    
    /**
     * @see com.talrero.caf.rules.IRuleObjectResolver#handlesObject(java.lang.Object)
     */
    public boolean handlesObject(Object object) throws RuleException
    {
        return obtainTargetObject(object) != null;
    }

    /**
     * @see com.talrero.caf.rules.IRuleObjectResolver#invoke(java.lang.String, java.lang.Object, java.lang.Object[])
     */
    public Object invoke(String functionName, Object object, Object[] args) throws Exception
    {
        Object targetObj = obtainTargetObject(object);
        Object result = null;
        String funcName = functionName;
        // The "get" prefix check is case-sensitive while the branch matches are not, so
        // "getXTypeName" and "xtypename" reach the same branch.
        if (funcName.startsWith("get"))
            funcName = funcName.substring(3);
        
        if ("XTypeName".equalsIgnoreCase(funcName))
        {
            result = getType(targetObj);
        }
        else if ("view".equalsIgnoreCase(funcName))
        {
            result = getView(targetObj);
        }
        else if ("aliases".equalsIgnoreCase(funcName))
        {
            result = getAliases(targetObj);
        }
        else
        {
            // Reflection runs on the resolved IThing or IDirPrincipal, not the original term,
            // using the unstripped function name.
            result = invokeWithReflection(functionName, targetObj, args);
        }
        
        return result;
    }
        
    public IView getView(Object obj) throws Exception
    {
        // Things are viewed through the mechanics registered for their ID; an IDirUser is returned
        // as its own view, and any other principal gives null.
        if (obj instanceof IThing)
        {
            IThingID thingID = ((IThing) obj).getThingID();
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IViewableMechanics vm = (IViewableMechanics) mm.getMechanics(thingID);
            return vm.view(thingID);
        }
        else if (obj instanceof IDirUser)
        {
            return (IDirUser)obj;
        }
        else
        {
            return null;
        }        
    }
    public List<String> getAliases(Object obj) throws Exception
    {
        List<String> list = new ArrayList<String>();
        // Non-thing objects and a null alias lookup both produce an empty list rather than null.
        if (obj instanceof IThing)
        {
            IThingID thingID = ((IThing) obj).getThingID();
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IAliasMechanics aliasMechanics = (IAliasMechanics) mm.getMechanics("alias");
            Collection<IAliasKey> results = aliasMechanics.lookupAliasKeys(thingID);
            if(results != null)
            {   
                for(Iterator<IAliasKey> iter = results.iterator(); iter.hasNext();)
                {
                    IAliasKey key = iter.next();
                    list.add(key.getKeyName());
                }
            }            
        }
        return list;
    }
    public String getType(Object obj) throws Exception
    {
        if (obj instanceof IThing)
        {
            IThingID thingID = ((IThing) obj).getThingID();
            // The XType name is read from the XType service of the ID's meta context; a principal
            // gives null.
            return thingID.getMetaContext().getXTypeService().getXTypeName(thingID.getXTypeID());
        }
        else
        {
            return null;
        }
    }
    
    private Object obtainTargetObject(Object object) throws RuleException
    {
        try
        {
            // The marker is matched with equals, so the term must not be null; a null term throws
            // NullPointerException, which the PortalException catch does not wrap.
            if (object.equals(PROXY_CURRENT_RESOURCES))
            {
                IContext context = ContextFactory.acquireContext(true);
                
                object = context.getCurrentResource();
                // With no current resource in the acquired context, the portal root URI "/" is
                // used, and that acquisition is timed with the PortalRuleContext perf token.
                if (object == null)
                {
                    PerfUtil.actionStart(PortalRuleContext.m_perfTokenAddObjectCurrentResource);
                    object = PortalSystem.getPortalSystem().acquireURI("/");
                    PerfUtil.actionEnd(PortalRuleContext.m_perfTokenAddObjectCurrentResource);
                }
            }
            if (object instanceof String)
            {
                object = PortalSystem.getPortalSystem().acquireURI((String) object);
            }
            if (!(object instanceof IURI))
            {
                return null;
            }
            IURI uri = (IURI) object;
            
            Object obj = PortalSystem.getPortalSystem().lookup(uri);
            // Only IThing and IDirPrincipal results are accepted; anything else, or no resource at
            // the URI, leaves the term unresolved.
            if (obj == null || !(obj instanceof IThing || obj instanceof IDirPrincipal))
            {
                return null;
            }
            
            return obj;  
        }
        catch (PortalException e)
        {
            // PortalExceptions from the context, URI or lookup calls surface as RuleException.
            throw new RuleException(e);
        }
    }
}
