/*
 * Resolves rule terms that denote directory principals, given as a principal, an IURI or a URI
 * string, and answers functions about them. handlesObject and invoke each run the same resolution,
 * so a term is looked up once to be accepted and again to be invoked. Named functions go to
 * helpers that read attributes, the domain, group and role DNs, or view properties; any other name
 * falls back to reflection.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.rules;

import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseRuleObjectResolver;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Iterator;
import java.util.Map;

public class DirPrincipalRuleResolver extends BaseRuleObjectResolver
{
    /**
     * @see com.talrero.caf.rules.IRuleObjectResolver#handlesObject(java.lang.Object)
     */
    public boolean handlesObject(Object object) throws RuleException
    {
        try
        {
            // Any lookup failure is wrapped in a RuleException instead of answering false.
            IDirPrincipal dirPrincipal = getDirPrincipalFromObject(object);
            
            return dirPrincipal != null;
        }
        catch (Exception e)
        {
            throw new RuleException(e);
        }
    }

    /**
     * @see com.talrero.caf.rules.IRuleObjectResolver#invoke(java.lang.String, java.lang.Object, java.lang.Object[])
     */
    public Object invoke(String functionName, Object object, Object[] args) throws Exception
    {
        IDirPrincipal dirPrincipal = getDirPrincipalFromObject(object);
        
        if (dirPrincipal == null)
        {
            throw new RuleException("POP.012.0002.wm_xt_portalrules", new Object[] {object.toString()});
        }
        
        String funcName = functionName;
        // Only a lowercase "get" prefix is stripped, after which names match case-insensitively:
        // "getGroupMembershipDNs" becomes "GroupMembershipDNs" and takes the groupMembershipDNs
        // branch.
        if (funcName.startsWith("get"))
            funcName = funcName.substring(3);
        
        if ("domain".equalsIgnoreCase(funcName))
        {
            return getDomainName(dirPrincipal);
        }
        else if ("groupMembershipDNs".equalsIgnoreCase(funcName))
        {
            return getGroupDNs(dirPrincipal);
        }
        else if ("roleMembershipDNs".equalsIgnoreCase(funcName))
        {
            return getRoleDNs(dirPrincipal);
        }
        else if ("attribute".equalsIgnoreCase(funcName))
        {
            // Needs at least one argument, and it must be a String attribute name, or the index or
            // cast throws.
            return getAttribute(dirPrincipal, (String) args[0]);
        }
        else if ("view".equalsIgnoreCase(funcName))
        {
            return getView(dirPrincipal);
        }
        else if ("XTypeName".equalsIgnoreCase(funcName))
        {
            return getXTypeName(dirPrincipal);        
        }
        else if ("aliases".equalsIgnoreCase(funcName))
        {
            return getAliases(dirPrincipal);        
        }
        else
        {
            // Reflection receives the original object, not the resolved principal, so a String or
            // IURI term is reflected on as given.
            return invokeWithReflection(functionName, object, args);
        }
    }
    public Object getAttribute(IDirPrincipal dirPrincipal, String attrName) throws PortalException
    {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IPrincipalAttributeMechanics princAttrMechanics = (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
        // Fetches every attribute of the principal through its directory URI and returns the named
        // one, or null when the map has no such key.
        Map<?, ?> princAttrMap = princAttrMechanics.getAllAttributes(dirPrincipal.getDirectoryURI());
        return princAttrMap.get(attrName);
    
    }
    
    public String getDomainName(IDirPrincipal dirPrincipal) throws PortalException
    {
        // The domain is the name of the directory service thing that holds the principal.
        return dirPrincipal.getDirectoryServiceThingID().getThing().getName();
    }
    
    public String getGroupDNs(IDirPrincipal dirPrincipal) throws PortalException
    {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IPrincipalMechanics principalMechanics = (IPrincipalMechanics) mm.getMechanics("principal");
        IDirPrincipalList memberships = principalMechanics.getGroupMembership(dirPrincipal.getURI());
        StringBuffer buffer = new StringBuffer(256);
        
        for (Iterator<?> it = memberships.iterator(); it.hasNext();)
        {
            IDirGroup group = (IDirGroup) it.next();
            buffer.append(group.getDN());
            // A space goes only between entries, so groups with DNs "cn=a" and "cn=b" give "cn=a
            // cn=b", and no memberships give an empty string.
            if (it.hasNext())
            {
                buffer.append(' ');
            }    
        }        
        
        return buffer.toString();
    }

    public String getRoleDNs(IDirPrincipal dirPrincipal) throws PortalException
    {
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IPrincipalMechanics principalMechanics = (IPrincipalMechanics) mm.getMechanics("principal");
        IDirPrincipalList memberships = principalMechanics.getRoleMembership(dirPrincipal.getURI());
        StringBuffer buffer = new StringBuffer(256);
        
        for (Iterator<?> it = memberships.iterator(); it.hasNext();)
        {
            IDirRole role = (IDirRole) it.next();
            buffer.append(role.getDN());
            
            // Same space-separated format as getGroupDNs, built from role memberships.
            if (it.hasNext())
            {
                buffer.append(' ');
            }
        }        
        
        return buffer.toString();
    }

    public IView getView(IDirPrincipal dirPrincipal)
    {
        // A principal that implements IView serves as its own view; any other principal has none,
        // which makes getXTypeName and getAliases return null.
        if (dirPrincipal instanceof IView)
        {
            return dirPrincipal;
        }
        return null;
    }

    public Object getXTypeName(IDirPrincipal dirPrincipal) throws PortalException
    {
        IView view = getView(dirPrincipal);
        if (view != null)
        {
            return view.getProperty("XTypeName");
        }
        return null;
    }
    
    public Object getAliases(IDirPrincipal dirPrincipal) throws PortalException
    {
        IView view = getView(dirPrincipal);
        if (view != null)
        {
            return view.getProperty("aliases");
        }
        return null;
    }    
    
    private IDirPrincipal getDirPrincipalFromObject(Object object) throws PortalException
    {
        if (object instanceof String)
        {
            // A String becomes an IURI, and an IURI is then looked up; only an IDirPrincipal
            // result counts, so a missing resource or another kind of object yields null.
            object = PortalSystem.getPortalSystem().acquireURI((String) object);
        }
        
        if (object != null && (object instanceof IURI))
        {
            object = PortalSystem.getPortalSystem().lookup((IURI) object);
        }
        
        if (object instanceof IDirPrincipal)
            return (IDirPrincipal) object;
        else
            return null;
    }
}
