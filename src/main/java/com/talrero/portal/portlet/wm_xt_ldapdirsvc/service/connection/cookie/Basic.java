/*
 * Paging strategy used when the server offers no paging control: each search result is treated as
 * one complete page and sorted locally after it arrives. Its cache keys carry a basic: prefix to
 * keep them apart from other strategies' keys.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapConnectionHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.QueryHolder;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.meta2.thing.IThingID;

import netscape.ldap.LDAPSearchResults;

public class Basic extends LdapPagingCookie
{

    protected Basic(IThingID directoryServiceID)
    {
        super(directoryServiceID);
    }

    @Override
    public void setResult(LdapConnectionHolder ldapConnectionHolder, LdapDirService ldapDirService, LDAPSearchResults ldapSearchResults, IDirPrincipalList dirPrincipalList, QueryHolder queryHolder, boolean isRawSearch) throws PortalException
    {
        super.setResult(ldapConnectionHolder, ldapDirService, ldapSearchResults, dirPrincipalList, queryHolder, isRawSearch);
        // Marks the whole list as a single page, so a list of 42 entries gives start 1, end 42 and
        // total 42.
        setStart(1);
        setEnd(dirPrincipalList.size());
        // The in-place sort that follows requires the list to be a DirPrincipalListView, or the
        // cast throws ClassCastException.
        setTotal(dirPrincipalList.size());
        ((DirPrincipalListView) dirPrincipalList).sort();
    }

    @Override
    public String getCacheKey(int type)
    {
        return "basic:" + super.getCacheKey(type);
    }
}
