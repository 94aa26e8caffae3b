package com.talrero.portal.mech.storage.page;

import java.io.IOException;
import java.io.Writer;

/**
 * <p><b>Description:</b>   Interface for items held in a column</p>
 */
public interface IColumnItem 
{
    PageData getPage();
    void setPage(PageData page);

    ColumnData getColumn();
    void setColumn(ColumnData column);

	// Overridden by subclasses to perform actual work
    void print(Writer out, int tabs) throws IOException;
    
    /**
     * Position of this item within its parent column's item list.
     */
    int getIndexInColumn();

}
