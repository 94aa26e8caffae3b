package com.talrero.caf.faces.data;

/**
 * Rows of a table, visited one at a time through a row index; the current row is published to
 * expressions under the row variable.
 */
public interface ITableContentProvider
{
    public int getRowCount();

    public int getRowIndex();

    /**
     * Rows are visited by setting this index; isRowAvailable tells whether it points at a row.
     */
    public void setRowIndex(int rowIndex);

    public boolean isRowAvailable();

    public Object getCurrentRow();

    public String getRowVariable();

    public void setRowVariable(String varName);

    public Object[] getPropertyKeys();

    public Class<?> getType(Object propertyKey);

    public Object getValue(Object propertyKey);

    public boolean hasProperty(Object propertyKey);

    public String getRowId();

    public boolean isAddressable();

    /**
     * Selects a row by an ID from getRowId instead of by index; see isAddressable.
     */
    public void setRowById(String id);
}
