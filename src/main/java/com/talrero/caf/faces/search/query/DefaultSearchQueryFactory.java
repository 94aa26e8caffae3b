package com.talrero.caf.faces.search.query;

import java.io.Serializable;

/**
 * Creates {@link SerializableSearchQuery} instances.
 */
public class DefaultSearchQueryFactory implements ISearchQueryFactory, Serializable
{
    private static final long serialVersionUID = 1L;

    public ISearchQuery createSearchQuery()
    {
        return new SerializableSearchQuery();
    }

    public ISearchQuery createSearchQuery(String searchState)
    {
        SerializableSearchQuery query = new SerializableSearchQuery();
        // A null or empty state gives an empty query instead of an error.
        if (searchState != null && !searchState.isEmpty())
            query.populateFromSearchStateString(searchState);
        return query;
    }
}
