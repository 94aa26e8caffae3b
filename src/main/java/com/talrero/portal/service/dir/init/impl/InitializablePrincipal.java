/*
 * Adapts a directory principal and its directory service for initialization, passing name, e-mail
 * and directory URI straight through to the wrapped principal. The membership and role checks both
 * mirror the lookup switch given at construction, and subclasses override them per principal kind.
 * Both retrieve methods record the caller's thing ID before querying the service's principal
 * provider, so getThingID reflects the last retrieval or explicit set. The new-groups and
 * new-roles flags start false and change only through their setters.
 */
package com.talrero.portal.service.dir.init.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.init.IInitializablePrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;

import java.util.Base64;

public abstract class InitializablePrincipal
    implements IInitializablePrincipal
{
    protected IDirPrincipal m_dirPrincipal;
    protected IDirService m_dirService;
    /**
     * Plain markers owned by callers; this class only stores and returns them.
     */
    protected boolean m_hasNewGroups;
    protected boolean m_hasNewRoles;
    protected boolean m_allowGroupRoleLookup;
    protected IThingID m_thingID;

    protected InitializablePrincipal(IDirPrincipal dirPrincipal, IDirService dirService, boolean allowGroupRoleLookup)
    {
        m_dirPrincipal = dirPrincipal;
        m_dirService = dirService;
        m_allowGroupRoleLookup = allowGroupRoleLookup;
    }

    public IURI getDirectoryURI() throws PortalException
    {
        return m_dirPrincipal.getDirectoryURI();
    }

    public String getName() throws PortalException
    {
        return m_dirPrincipal.getName();
    }

    public String getEmail() throws PortalException
    {
        return m_dirPrincipal.getEmail();
    }

    public String getUUID() throws PortalException
    {
        // A UUID is resolved only for a user principal on an LDAP directory with UUID resolution
        // switched on; the userUUID directory config property names the attribute to read, and
        // every other case returns null.
        Object oUUIDAttr = null;

        // type 0 is a user principal
        if ( DirectoryTools.getUUIDResolution()  && m_dirPrincipal.getType() == 0)
        {
            if (m_dirService.isLdapDirectory())
            {
                oUUIDAttr = m_dirService.getDirConfig().getProperty("userUUID");
                if (oUUIDAttr != null && !"".equals(oUUIDAttr)) {
                    Object data = m_dirPrincipal.getProperty(oUUIDAttr.toString());
                    String result = null;
                    // Binary values are Base64 encoded, so a 16-byte attribute becomes a
                    // 24-character string ending in ==; any other value is returned in its string
                    // form.
                    if(data instanceof byte[]){
                        result = Base64.getEncoder().encodeToString((byte[])data);
                    } else {
                        result = data.toString();
                    }
                    return result;
                }
            }
        }
        return null;
    }

    public IListView<IDirPrincipal> retrieveMemberships(IThingID prinicpalID) throws PortalException
    {
        setThingID(prinicpalID);
        // Group membership is looked up by the principal's directory URI, not by the supplied ID,
        // which is only stored.
        return (IListView) m_dirService.getDirPrincipalProvider().getGroupMembership(m_dirPrincipal.getDirectoryURI());
    }

    public boolean hasMemberships() throws PortalException
    {
        return m_allowGroupRoleLookup;
    }

    public boolean hasNewGroups()
    {
        return m_hasNewGroups;
    }

    public void setHasNewGroups(boolean newGroups)
    {
        m_hasNewGroups = newGroups;
    }

    public IListView<IDirPrincipal> retrieveRoles(IThingID prinicpalID) throws PortalException
    {
        setThingID(prinicpalID);
        // Unlike memberships, roles are looked up by the supplied thing ID itself.
        return (IListView) m_dirService.getDirPrincipalProvider().getRoleMembership(prinicpalID);
    }

    public boolean hasRoles() throws PortalException
    {
        return m_allowGroupRoleLookup;
    }

    public boolean hasNewRoles()
    {
        return m_hasNewRoles;
    }

    public void setHasNewRoles(boolean newRoles)
    {
        m_hasNewRoles = newRoles;
    }

    public IThingID getThingID()
    {
        return m_thingID;
    }

    public void setThingID(IThingID thingID)
    {
        m_thingID = thingID;
    }

}
