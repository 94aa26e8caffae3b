/*
 * A refinable search field with a literal display name, a property editor name with its
 * parameters, and a grid position. Row, column and column span can be changed after construction
 * through the setters.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IRefineableFieldInfo;

import java.util.Map;

public class NoI18NRefinableFieldInfo extends NoI18NDisplayFieldInfo implements IRefineableFieldInfo
{
    protected String propertyEditor = null;
    protected Map<String,String> propertyEditorParameters = null;

    /**
     * Row and column of -1 mean no position was given. Column span defaults to 1, and no
     * constructor sets it.
     */
    protected int row = -1;
    protected int column = -1;
    protected int columnSpan = 1;
    
    public NoI18NRefinableFieldInfo(String fieldName, String displayName, String propertyEditor, Map<String,String> propertyEditorParameters)
    {
        super(fieldName, displayName);
        this.propertyEditor = propertyEditor;
        this.propertyEditorParameters = propertyEditorParameters;
    }
    
    public NoI18NRefinableFieldInfo(String fieldName, String displayName, String propertyEditor, Map<String,String> propertyEditorParameters, int row, int column)
    {
        // Delegates to the four-argument constructor, then replaces the default -1 position.
        this(fieldName, displayName, propertyEditor, propertyEditorParameters);
        this.row = row;
        this.column = column;
    }
    
    public int getRowNumber()
    {
        return row;
    }

    public int getColumnNumber()
    {
        return column;
    }

    public int getColumnSpan()
    {
        return columnSpan;
    }
    
    public void setRowNumber(int row)
    {
        this.row = row;
    }

    public void setColumnNumber(int column)
    {
        this.column = column;
    }
    
    public void setColumnSpan(int columnSpan)
    {
        this.columnSpan = columnSpan;
    }    
    
    public String getPropertyEditor()
    {
        return this.propertyEditor;
    }
    
    /**
     * Returns the stored map itself, so changes made by callers affect this instance.
     */
    public Map<String,String> getPropertyEditorParameters()
    {
        return this.propertyEditorParameters;
    }

}
