package com.talrero.caf.faces.data;

/**
 * A table whose rows can be sorted.
 */
public interface ISortableTableContentProvider extends ITableContentProvider
{
    public ISortInfo getSort();

    public void setSort(ISortInfo sortInfo);
}
