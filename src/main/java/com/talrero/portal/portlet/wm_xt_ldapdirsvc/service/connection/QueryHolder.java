/*
 * Carries the index range and the target page of one directory query, with a cache key that folds
 * the range in so that each range is cached separately.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection;

/**
 * This is a holder for query info from composite paging cookie to ldap paging cookie
 */
public class QueryHolder {
    protected int m_startIndex = 0;
    protected int m_endIndex = 0;
    protected int m_targetStartIndex = 0;
    /**
     * Page size the caller asked for, as opposed to the possibly larger range that is fetched.
     */
    protected int m_targetPageSize = 0;
    protected String m_normalizedCacheKey;

    public QueryHolder(int startIndex, int endIndex, int targetStartIndex, int targetPageSize, String normalizedCacheKey) {
        m_startIndex = startIndex;
        m_endIndex = endIndex;
        m_targetStartIndex = targetStartIndex;
        m_targetPageSize = targetPageSize;
        // For example, a key k with start 0 and end 200 yields k:0:200.
        m_normalizedCacheKey = normalizedCacheKey + ':' + startIndex + ':' + endIndex;
    }

    public int getStartIndex() {
        return m_startIndex;
    }

    public int getEndIndex() {
        return m_endIndex;
    }

    public int getTargetStartIndex() {
        return m_targetStartIndex;
    }

    public int getTargetPageSize() {
        return m_targetPageSize;
    }

    /**
     * normalizedCacheKey is key for dircache
     */
    public String getNormalizedCacheKey() {
        return m_normalizedCacheKey;
    }
}
