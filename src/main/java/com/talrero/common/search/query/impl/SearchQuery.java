/*
 * Carries one search request as set at construction: a keyword string, refine and filter arrays, a
 * result cap, and an OR flag. ObjectFilter applies that flag to criteria filled from refine
 * queries. Only the invocation ID can change afterwards.
 */
package com.talrero.common.search.query.impl;

import com.talrero.common.search.query.IQueryFilter;
import com.talrero.common.search.query.IQueryRefine;
import com.talrero.common.search.query.ISearchQuery;

/**
 * SearchQuery contains some keywords, a list of fields to
 * refine the search, and a limitation on the number of content entries to
 * return in the result.
 */
public class SearchQuery implements ISearchQuery {
	/**
	 * Stays -1 until setInvocationID is called.
	 */
	protected int invocationID = -1;
	protected String keywordQuery = null;
	protected IQueryRefine[] refineQueries = null;
	protected IQueryFilter[] filterQueries = null;
	/**
	 * The constructor always replaces this 200 default with its own argument.
	 */
	protected int maxResults = 200;
	protected boolean useOrCondition = false;

	public SearchQuery(
			String keywordQuery,
			IQueryRefine[] refineQueries,
			IQueryFilter[] filterQueries,
			int maxResults,
			boolean useOrCondition) {
		this.keywordQuery = keywordQuery;
		// Arrays are kept by reference, so later changes the caller makes to them show through the
		// getters.
		this.refineQueries = refineQueries;
		this.filterQueries = filterQueries;
		this.maxResults = maxResults;
		this.useOrCondition = useOrCondition;
	}
	
	public int getInvocationID() {
		return invocationID;
	}

	public void setInvocationID(int invocationID) {
		this.invocationID = invocationID;
	}

	public String getKeywordQuery() {
		return this.keywordQuery;
	}

	public IQueryRefine[] getRefineQueries() {
		return this.refineQueries;
	}

	public IQueryFilter[] getFilterQueries() {
		return this.filterQueries;
	}

	public int getMaxResults() {
		return this.maxResults;
	}

	public boolean useOrCondition() {
		return this.useOrCondition;
	}
}
