/*
 * Shared logic for paging strategies driven by LDAP server controls. Request controls live in
 * m_pageControls: the sort control sits in slot 0 when sorting is supported, and the subclass's
 * control sits at getCustomControlIndex. generateConstraints attaches this array to the search.
 * After a search, setResult finds the subclass's response control via isTargetControl, keeps the
 * returned paging cookie in responseCookie for the next request, and passes the control to
 * updateResult. initializeQuery must run first for the sort control to exist.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapConnectionHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.PagingControlWrapper;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.QueryHolder;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.encode.BASE64Encoder;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPSortControl;

import org.slf4j.Logger;

abstract class ControlBased extends LdapPagingCookie
{

    private Logger logger = LoggingUtils.getLogger(getClass(), "directory", "ldapdirsvc");

    protected LDAPControl[] m_pageControls;

    protected LDAPSortControl m_ldapSortControl;

    protected boolean m_supportsSort;

    /**
     * Cookie from the last paging response; null means no continuation is pending.
     */
    protected byte[] responseCookie = null;

    protected abstract boolean isTargetControl(LDAPControl ldapControl);

    protected abstract void updateResult(LDAPControl ldapControl, IDirPrincipalList dirPrincipalList, QueryHolder queryHolder);

    protected ControlBased(IThingID directoryServiceID)
    {
        this(directoryServiceID, true);
    }

    protected ControlBased(IThingID directoryServiceID, boolean supportsSort)
    {
        super(directoryServiceID);
        m_supportsSort = supportsSort;
        // One slot per control the request carries: sort plus the subclass control, or the
        // subclass control alone.
        if (m_supportsSort)
        {
            m_pageControls = new LDAPControl[2];
        }
        else
        {
            m_pageControls = new LDAPControl[1];
        }
    }

    @Override
    public LDAPSearchConstraints generateConstraints(LdapConnectionHolder ldapConnectionHolder, LdapDirService ldapDirService)
    {
        LDAPSearchConstraints ldapSearchConstraints = super.generateConstraints(ldapConnectionHolder, ldapDirService);
        // Adds the sort and subclass controls to the otherwise default constraints.
        ldapSearchConstraints.setServerControls(m_pageControls);
        return ldapSearchConstraints;
    }

    @Override
    public String getCacheKey(int type)
    {
        StringBuffer buffer = new StringBuffer(256);
        // Encodes the sort control's value into the key, so searches sorted differently do not
        // share cached results; with no sort control the key just ends in a colon.
        if (m_ldapSortControl != null)
        {
            byte[] value = m_ldapSortControl.getValue();
            String val = BASE64Encoder.encoder().encode(new String(value));
            buffer.append(val);
        }
        return super.getCacheKey(type) + ':' + buffer.toString();
    }

    @Override
    public void setResult(LdapConnectionHolder ldapConnectionHolder, LdapDirService ldapDirService, LDAPSearchResults ldapSearchResults, IDirPrincipalList dirPrincipalList, QueryHolder queryHolder, boolean isRawSearch)
            throws PortalException
    {
        super.setResult(ldapConnectionHolder, ldapDirService, ldapSearchResults, dirPrincipalList, queryHolder, isRawSearch);
        LDAPConnection ldapConnection = ldapConnectionHolder.getLdapConnection();
        LDAPControl[] responseControls = ldapConnection.getResponseControls();
        // Without response controls the method returns before updateResult, leaving the subclass's
        // result state from the previous search.
        if (responseControls == null)
        {
            logger.warn("No response controls were returned from ldap server");
            return;
        }

        LDAPControl targetControl = null;

        if (responseControls != null)
        {
            for (int index = 0; index < responseControls.length; index++)
            {
                LDAPControl control = responseControls[index];
                if (isTargetControl(control))
                {
                    targetControl = control;
                    break;
                }
            }
        }

        // A missing target control clears the cookie. A normal search then fails with a
        // PortalException naming the directory, while a raw search goes on and passes null to
        // updateResult.
        if (targetControl == null)
        {
            responseCookie = null;
            if (!isRawSearch)
            {
                throw new PortalException(Service.class, "POP.004.0086", new Object[] { ldapDirService.getDirectoryServiceThing().getName() });
            }
        }

        if (targetControl instanceof PagingControlWrapper.PagingControlResponse)
        {
            byte[] previousCookie = responseCookie;
            responseCookie = ((PagingControlWrapper.PagingControlResponse) targetControl).getCookie();
            // A non-empty cookie is kept for the next page; an empty one becomes null.
            if (responseCookie != null)
            {
                if (responseCookie.length <= 0)
                {
                    responseCookie = null;
                }
            }
            else if (previousCookie != null)
            {
                // A null cookie after a non-null one means the server returned its last page. The
                // cookie is dropped, the target page size is replaced with the number of entries
                // actually returned, and the holder's paging cookie is marked as end of search.
                responseCookie = null;
                queryHolder = new QueryHolder(queryHolder.getStartIndex(), queryHolder.getEndIndex(),
                        queryHolder.getTargetStartIndex(), dirPrincipalList.size(),
                        queryHolder.getNormalizedCacheKey());
                ldapConnectionHolder.getPagingCookie().setEndOfSearch(true);
            }
        }
        updateResult(targetControl, dirPrincipalList, queryHolder);
    }

    @Override
    public void release()
    {
        m_ldapSortControl = null;
        m_pageControls = null;
        super.release();
    }

    public LDAPControl[] getPageControls()
    {
        return m_pageControls;
    }

    /**
     * 1 when the sort control occupies slot 0, otherwise 0.
     */
    protected int getCustomControlIndex()
    {
        return (m_supportsSort ? 1 : 0);
    }

    @Override
    protected void initializeQuery(LdapDirService ldapDirService, String query, int type, boolean isFirstSearch)
            throws PortalException
    {
        super.initializeQuery(ldapDirService, query, type, isFirstSearch);
        if (isFirstSearch)
        {
            // The sort key comes from the superclass's initializeQuery; a leading minus selects
            // descending order, so cn becomes -cn.
            String sortKey = getSort();
            if (!getOrderAtoZ())
            {
                sortKey = '-' + sortKey;
            }

            if (m_supportsSort)
            {
                // Marked critical, so a server that cannot sort rejects the search instead of
                // ignoring the control.
                m_ldapSortControl = new LDAPSortControl(new LDAPSortKey[] { new LDAPSortKey(sortKey) }, true);
                m_pageControls[0] = m_ldapSortControl;
            }
        }
    }
}
