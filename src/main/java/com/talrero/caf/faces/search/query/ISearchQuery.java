package com.talrero.caf.faces.search.query;

import java.util.Map;

/**
 * A search: keyword terms plus refine fields (field name to value), combined with AND unless
 * the OR condition is set.
 */
public interface ISearchQuery
{
    public String[] getKeywordTerms();

    public Map<String, Object> getRefineFields();

    /**
     * A Boolean, so null means not set, and the search then uses AND.
     */
    public Boolean getUseOrCondition();
}
