/*
 * A refinable field without localization that also acts as a group of child refinable fields. The
 * child array starts as null and is set later through setChildRefineFields. The overridden getters
 * return the same inherited fields the parent's getters return.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IRefineableFieldGroupInfo;
import com.talrero.common.search.form.IRefineableFieldInfo;

import java.util.Map;

public class NoI18NRefinableFieldGroupInfo extends NoI18NRefinableFieldInfo implements IRefineableFieldGroupInfo
{
    protected IRefineableFieldInfo[] childRefineFields = null;
    
    public NoI18NRefinableFieldGroupInfo(String fieldName, String displayName, String propertyEditor, Map<String,String> propertyEditorParameters)
    {
        super(fieldName, displayName, propertyEditor, propertyEditorParameters);
    }
    
    /**
     * When the shorter constructor is used instead, row and column keep the parent's default of
     * -1.
     */
    public NoI18NRefinableFieldGroupInfo(String fieldName, String displayName, String propertyEditor, Map<String,String> propertyEditorParameters, int row, int column)
    {
        super(fieldName, displayName, propertyEditor, propertyEditorParameters, row, column);
    }    
    
    @Override
    public int getRowNumber()
    {
        return row;
    }

    @Override
    public int getColumnNumber()
    {
        return column;
    }
    
    @Override
    public String getPropertyEditor()
    {
        return this.propertyEditor;
    }
    
    @Override
    public Map<String,String> getPropertyEditorParameters()
    {
        return this.propertyEditorParameters;
    }
    
    /**
     * Returns null until setChildRefineFields has been called. The array is stored and returned as
     * given, with no copy.
     */
    public IRefineableFieldInfo[] getChildRefineFields()
    {
        return this.childRefineFields;
    }
    
    public void setChildRefineFields(IRefineableFieldInfo[] refineFieldGroupMemberInfo)
    {
        this.childRefineFields = refineFieldGroupMemberInfo;
    }    
}
