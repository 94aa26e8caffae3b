/*
 * Describes a filterable search field whose operators and possible values are all localized
 * through the same resource bundle, with separate key prefixes for operators and for this field's
 * values. The arrays are built once in the constructor, and the getters return them directly.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IDisplayFieldInfo;
import com.talrero.common.search.form.IFilterableFieldInfo;

import java.util.ResourceBundle;

public class FilterableFieldInfo extends SearchFieldInfo implements IFilterableFieldInfo
{

    protected IDisplayFieldInfo[] operators = null;
    protected IDisplayFieldInfo[] possibleValues = null;

    public FilterableFieldInfo(String fieldName, Class<? extends ResourceBundle> resourceBundle, String[] operatorNames, String[] valueNames)
    {
        super(fieldName, resourceBundle);
        init(operatorNames, valueNames);
    }
    
    protected void init(String[] operatorNames, String[] valueNames)
    {
        // operatorNames must be non-null. Each operator shares this field's key and bundle.
        this.operators = new IDisplayFieldInfo[operatorNames.length];
        for (int i=0; i<operatorNames.length; i++)
        {
            this.operators[i] = new FilterOperatorFieldInfo(this.key, operatorNames[i], this.resourceBundle);
        }
        
        // With no value names the field gets an empty value array, never null. Each value's lookup
        // key embeds this field's name.
        if (valueNames == null)
        {
            this.possibleValues = new IDisplayFieldInfo[0];
        }
        else
        {
            this.possibleValues = new IDisplayFieldInfo[valueNames.length];
            for (int i=0; i<valueNames.length; i++)
            {
                this.possibleValues[i] = new FilterValueFieldInfo(this.key, valueNames[i], this.resourceBundle);
            }
        }
    }

    public IDisplayFieldInfo[] getOperators()
    {
        return operators;
    }

    public IDisplayFieldInfo[] getPossibleValues()
    {
        return possibleValues;
    }

}
