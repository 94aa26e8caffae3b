/*
 * Paging strategy built on PagingControlWrapper. generateQueryHolder places one paging control in
 * its slot and feeds it the cookie from the previous response, so successive searches continue
 * where the server stopped. updateResult decides hasNext from how full the returned page is. No
 * total count is reported.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.PagingControlWrapper;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.QueryHolder;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.io.IOException;

import netscape.ldap.LDAPControl;

public class Paging extends ControlBased
{

    protected PagingControlWrapper.PagingControl m_pagingControl;

    private boolean m_hasNext;


    protected Paging(IThingID directoryServiceID, boolean supportsSort)
    {
        super(directoryServiceID, supportsSort);
    }

    @Override
    public void release()
    {
        m_pagingControl = null;
        super.release();
    }

    @Override
    public boolean supportsTotal()
    {
        return false;
    }

    public boolean hasNext()
    {
        return m_hasNext;
    }

    @Override
    public String getCacheKey(int type)
    {
        return "paging:" + super.getCacheKey(type);
    }

    @Override
    protected QueryHolder generateQueryHolder(LdapDirService ldapDirService, int type) throws PortalException
    {
        QueryHolder queryHolder = super.generateQueryHolder(ldapDirService, type);
        try
        {
            // The control is created once, with the page size at that time; later changes to
            // m_pageSize do not reach it.
            if (m_pagingControl == null)
            {
                m_pagingControl = new PagingControlWrapper.PagingControl(m_pageSize);
            }
            m_pageControls[getCustomControlIndex()] = m_pagingControl;
            // Only a non-null cookie replaces the one the control already carries, and setCookie
            // re-encodes the control value.
            if (responseCookie != null)
            {
                m_pagingControl.setCookie(responseCookie);
            }
        }
        catch (IOException e)
        {
            throw new PortalException(e);
        }
        return queryHolder;
    }

    @Override
    protected void updateResult(LDAPControl ldapControl, IDirPrincipalList dirPrincipalList, QueryHolder queryHolder)
    {
        boolean bHasNext = false;
        if (dirPrincipalList != null && queryHolder != null)
        {
            // A full page counts as having more: with target 100, 100 returned gives true and 37
            // gives false; a null list or holder gives false.
            bHasNext = dirPrincipalList.size() >= queryHolder.getTargetPageSize();
        }
        m_hasNext = bHasNext;
    }

    @Override
    public void setCachedResult(QueryHolder queryHolder, IDirPrincipalList dirPrincipalList) throws PortalException
    {
        // Cached results carry no response control, so only the size rule applies.
        updateResult(null, dirPrincipalList, queryHolder);
    }

    @Override
    protected boolean isTargetControl(LDAPControl ldapControl)
    {
        return (ldapControl instanceof PagingControlWrapper.PagingControlResponse);
    }

}
