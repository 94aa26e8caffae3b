package com.talrero.common.search;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.common.search.results.ISearchResultInfo;
import com.talrero.portal.PortalException;

/**
 * Interface used when search context is not receiving instantiation of result infos, but is, rather, merely providing
 * the search result info. Infrequently the search result info must change to reflect characteristics of the query (e.g.
 * refactored or migrated portal view where schema for a field may change from one technology to the next), so allowing
 * the result info to change as determined by engine is useful.
 *
 */
public interface IQueryAwareSearchResultInfo {
	/**
	 * Called per query so the result info can vary with the query itself; it may throw
	 * PortalException.
	 */
	public ISearchResultInfo getSearchResultInfo(ISearchQuery pSearchQuery) throws PortalException;

}
