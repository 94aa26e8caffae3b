package com.talrero.caf.faces.search.query;

/**
 * One term of a dynamic search: a field and the value searched for.
 */
public interface IDynamicSearchQueryTerm
{
    public String getFieldName();

    /**
     * Returned as Object, so a term may carry a value of any type.
     */
    public Object getFieldValue();
}
