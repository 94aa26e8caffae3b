/*
 * A localized refinable field that also serves as a group of child refinable fields. Only the
 * child array is added to RefinableFieldInfo; position, editor and parameter localization are all
 * inherited.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IRefineableFieldGroupInfo;
import com.talrero.common.search.form.IRefineableFieldInfo;

import java.util.Map;
import java.util.ResourceBundle;

public class RefineableFieldGroupInfo extends RefinableFieldInfo implements IRefineableFieldGroupInfo
{

    protected IRefineableFieldInfo[] childRefineFields = null;
    
    public RefineableFieldGroupInfo(String fieldName, Class<? extends ResourceBundle> resourceBundle, String propertyEditor, Map<String, ?> propertyEditorParameters)
    {
        super(fieldName, resourceBundle, propertyEditor, propertyEditorParameters);
    }
    
    public RefineableFieldGroupInfo(String fieldName, Class<? extends ResourceBundle> resourceBundle, String propertyEditor, Map<String, ?> propertyEditorParameters, int row, int column)
    {
        super(fieldName, resourceBundle, propertyEditor, propertyEditorParameters, row, column);
    }

    /**
     * Returns null until setChildRefineFields is called. The setter keeps the caller's array
     * reference, so later changes to that array show through here.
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
