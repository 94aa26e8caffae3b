/*
 * Base for the LDAP paging strategies, and a factory that picks one from the server's paging
 * capability. A search goes through prepareQuery, which sets the sort key on the first call and
 * builds the QueryHolder with the fetch range and cache key. It then calls generateConstraints for
 * the search options, then setResult to record the results and attach this cookie to the returned
 * list. Subclasses hook into these steps to add server controls, cache-key prefixes and paging
 * state. release resets the query, so the next prepareQuery initializes it again.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapConnectionHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirConfig;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.LdapDirService;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.LdapCapabilities;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.QueryHolder;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirCache;
import com.talrero.portal.service.dir.impl.DirPagingCookie;
import com.talrero.portal.service.meta2.thing.IThingID;

import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import org.slf4j.Logger;

public abstract class LdapPagingCookie extends DirPagingCookie implements IDirConstants {
    private Logger logger = LoggingUtils.getLogger(getClass(), "directory", "ldapdirsvc");
    // Page size used when none is set; cached queries are rounded up to a multiple of it.
    public static final int MINIMUM_QUERY_SIZE = 100;

    public static final int START_PAGING_INDEX = 1;

    /**
     * Multiplying it by MINIMUM_QUERY_SIZE stays within Integer.MAX_VALUE.
     */
    public static final int MAX_PAGING_INDEX = 21474836;// = 2147483647 / 100

    protected LDAPSearchResults m_ldapSearchResults;

    // query string
    protected String m_query;

    // A flag indicating whether ldap query has initialized or not.
    protected boolean m_initializedQuery = false;

    /**
     * End index of the last generated query after any rounding, exposed through
     * getPreviousPageSize.
     */
    protected int previous_m_size;

    private boolean endOfSearch;

    public static LdapPagingCookie createPagingCookie(IThingID directoryServiceID, int pagingCaps)
    {
        // An unrecognized capability value falls back to Basic, which takes the whole result as
        // one page.
        switch (pagingCaps)
        {
            case LdapCapabilities.CAP_VLV:
                return new VLV(directoryServiceID);
            case LdapCapabilities.CAP_PAGING:
                return new Paging(directoryServiceID, false);
            case LdapCapabilities.CAP_PAGING_SORTING:
                return new Paging(directoryServiceID, true);
        }
        return new Basic(directoryServiceID);
    }

    protected LdapPagingCookie(IThingID directoryServiceID)
    {
        super(directoryServiceID);
    }

    /**
     * @return the endOfSearch
     */
    public boolean isEndOfSearch()
    {
        return endOfSearch;
    }

    /**
     * @param endOfSearch
     *            the endOfSearch to set
     */
    public void setEndOfSearch(boolean endOfSearch)
    {
        this.endOfSearch = endOfSearch;
    }

    public QueryHolder prepareQuery(LdapConnectionHolder ldapConnectionHolder, LdapDirService ldapDirService, String query, int type) throws PortalException
    {
        m_query = query;
        // The sort key is chosen only when the query has not been initialized since creation or
        // since the last release.
        initializeQuery(ldapDirService, query, type, !m_initializedQuery);
        return generateQueryHolder(ldapDirService, type);
    }

    public LDAPSearchConstraints generateConstraints(LdapConnectionHolder ldapConnectionHolder, LdapDirService ldapDirService)
    {
        LDAPSearchConstraints ldapSearchConstraints = ldapConnectionHolder.createTempConstraints(ldapDirService);
        // Zero for both removes the SDK's client-side result limit and batching.
        ldapSearchConstraints.setMaxResults(0);
        ldapSearchConstraints.setBatchSize(0);
        return ldapSearchConstraints;
    }

    public void setResult(LdapConnectionHolder ldapConnectionHolder, LdapDirService ldapDirService, LDAPSearchResults ldapSearchResults, IDirPrincipalList dirPrincipalList, QueryHolder queryHolder)
            throws PortalException
    {
        // Treats the search as non-raw, so ControlBased fails when the expected response control
        // is missing.
        setResult(ldapConnectionHolder, ldapDirService, ldapSearchResults, dirPrincipalList, queryHolder, false);
    }

    public void setResult(LdapConnectionHolder ldapConnectionHolder, LdapDirService ldapDirService, LDAPSearchResults ldapSearchResults, IDirPrincipalList dirPrincipalList, QueryHolder queryHolder, boolean isRawSearch) throws PortalException
    {
        m_ldapSearchResults = ldapSearchResults;
        dirPrincipalList.setCookie(this);
    }

    /**
     * Empty by default; Paging overrides it to recompute hasNext for results taken from the cache.
     */
    public void setCachedResult(QueryHolder queryHolder, IDirPrincipalList dirPrincipalList) throws PortalException
    {
    }

    @Override
    public void release()
    {
        m_ldapSearchResults = null;
        m_initializedQuery = false;
        m_query = null;
        super.release();
    }

    public String getCacheKey(int type)
    {
        // Built from the query, the query type and the current page size; subclasses prefix or
        // extend it.
        return m_query + ':' + type + ':' + getPageSize();
    }

    protected void initializeQuery(LdapDirService ldapDirService, String query, int type, boolean isFirstSearch) throws PortalException
    {
        if (isFirstSearch)
        {
            LdapDirConfig ldapDirConfig = (LdapDirConfig) ldapDirService.getDirConfig();
            String sortKey;
            // User searches sort on the configured full-name attribute, and every other type on
            // the group-name attribute.
            if (IDirConstants.USER_TYPE == type)
            {
                sortKey = ldapDirConfig.getFullName();
            }
            else
            {
                sortKey = ldapDirConfig.getGroupName();
            }
            setSort(sortKey);
            m_initializedQuery = true;
        }
    }

    protected QueryHolder generateQueryHolder(LdapDirService ldapDirService, int type) throws PortalException
    {
        int pageSize = getPageSize();
        pageSize = (pageSize < 0) ? MINIMUM_QUERY_SIZE : pageSize;
        int endIndex = getEnd();
        if (endIndex <= 0)
        {
            // no end set: fetch one page from the start index
            endIndex = pageSize + getStart();
        }
        // A missing dir cache is only logged, and the end index is then left unrounded.
        if (null == ldapDirService.getDirCache())
        {
            logger.warn(ldapDirService.getDirServiceID().getThing().getName() + " doesn't have dir cache created.");
        }
        else
        {
            // Round up to a multiple of MINIMUM_QUERY_SIZE when caching is on
            if (((DirCache) ldapDirService.getDirCache()).isCacheEnabled())
            {
                // Example: a negative page size becomes 100, start 1 with no end gives 101, and
                // rounding gives 200. The page size is then raised to 200, so the cache key built
                // below includes it.
                endIndex = (int) Math.ceil(endIndex / (double) MINIMUM_QUERY_SIZE);
                endIndex *= MINIMUM_QUERY_SIZE;
                setPageSize(endIndex);
            }
        }
        this.previous_m_size = endIndex;
        // The range always starts at 0; the requested start and the unrounded page size travel
        // separately as the target values.
        return new QueryHolder(0, endIndex, getStart(), pageSize, getCacheKey(type));
    }

    public int getPreviousPageSize()
    {
        return this.previous_m_size;
    }
}
