package com.talrero.caf.faces.search.query;

/**
 * Creates the search queries saved searches are restored into.
 */
public interface ISearchQueryFactory
{
    /**
     * A query with nothing restored into it.
     */
    public ISearchQuery createSearchQuery();

    /**
     * A query restored from its state string.
     */
    public ISearchQuery createSearchQuery(String searchState);
}
