package com.talrero.caf.faces.data;

/**
 * How a table is sorted: the property sorted by and the direction.
 */
public interface ISortInfo
{
    public String getSortBy();

    public boolean isAscending();
}
