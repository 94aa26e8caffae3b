package com.talrero.common.search;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;

import java.util.Collection;
import java.util.Map;

/**
 * A sliceable search context is a passive entity for communicating with
 * significant runtime parametric or input effecting context between the user,
 * the search engine/DB, and the apps using adding parameters to the search.
 * Slicing information is transmitted to the localized search context and search
 * command in form of a map.
 * 
 *
 */
public interface ISliceableSearchContext extends ISearchContext {
    /**
     * Return the list of data for the search results for a provided parameter
     * map and implementation of ISearchQuery that specifies keywords along
     * with refine fields and filter fields should be used.
     * 
     * @param pSearchQuery the query holding keywords, refine and filter fields
     * @param pSearchQueryParms additional search parameters
     * @return non-null collection of results
     */
    public Collection<?> search(ISearchQuery pSearchQuery, Map<String, ?> pSearchQueryParms) throws PortalException;
    
    /**
     * Return any search exceptions found with the search parameters, keyed by
     * the search parameter keys; the values are exception messages.
     */
    public Map<String,String> getExceptions();
}
