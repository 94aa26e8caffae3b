package com.talrero.bpm.process;

/**
 * Process search: the terms are ANDed; a negative maximum means no limit.
 */
public class BpmProcessSearchQuery
{
	private BpmProcessSearchQueryTerm[] terms;
	private int maxResults;

	public BpmProcessSearchQuery(BpmProcessSearchQueryTerm[] terms, int maxResults)
	{
		// A null array becomes an empty one, so getTerms never returns null.
		this.terms = terms != null ? terms : new BpmProcessSearchQueryTerm[0];
		this.maxResults = maxResults;
	}

	public BpmProcessSearchQueryTerm[] getTerms()
	{
		return terms;
	}

	public int getMaxResults()
	{
		return maxResults;
	}
}
