package com.talrero.common.search.query;

/**
 * Using the data element treatment found in search indexing (i.e. "searching
 * at nuclide level"...), a search query can be used to characterize a search
 * independent of the issued query to a particular search engine and the nominal
 * behavior to be expected by that search engine or data source.  The following
 * are processed:
 *
 * Invocation of this search query.
 * General keywords.
 *
 *
 * The implementing classes should be immutable objects.
 *
 */
public interface ISearchQuery {
	/**
	 * ID can be used to access the search for cached and higher-order/aggregated information.
	 *
	 * @return search invocation id or -1/0 if not appropriate
	 */
	public int getInvocationID();

	/**
	 * Free-text keyword portion of the query; refine and filter arrays narrow it further.
	 */
	public String getKeywordQuery();
	public IQueryRefine[] getRefineQueries();
	public IQueryFilter[] getFilterQueries();
	/**
	 * Upper bound on the number of results, as passed to createSearchQuery.
	 */
	public int getMaxResults();
	/**
	 * True means the criteria are combined with OR rather than AND.
	 */
	public boolean useOrCondition();

}
