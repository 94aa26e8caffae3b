/*
 * Describes a filterable search field whose operator labels are localized through the resource
 * bundle, while its possible values carry literal display names supplied by the caller. The
 * constructor builds both arrays once, and the getters return those same arrays.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IDisplayFieldInfo;
import com.talrero.common.search.form.IFilterableFieldInfo;

import java.util.ResourceBundle;

public class DynamicValuesFilterableFieldInfo extends SearchFieldInfo implements IFilterableFieldInfo
{

    protected IDisplayFieldInfo[] operators = null;
    protected IDisplayFieldInfo[] possibleValues = null;

    public DynamicValuesFilterableFieldInfo(String fieldName, Class<? extends ResourceBundle> resourceBundle, String[] operatorNames, String[] valueNames, String[] valueDisplayNames)
    {
        super(fieldName, resourceBundle);
        init(operatorNames, valueNames, valueDisplayNames);
    }
    
    protected void init(String[] operatorNames, String[] valueNames, String[] valueDisplayNames)
    {
        // operatorNames must not be null. Each operator gets a FilterOperatorFieldInfo that shares
        // this field's key and bundle.
        this.operators = new IDisplayFieldInfo[operatorNames.length];
        for (int i=0; i<operatorNames.length; i++)
        {
            this.operators[i] = new FilterOperatorFieldInfo(this.key, operatorNames[i], this.resourceBundle);
        }
        
        // A null valueNames gives an empty array, not null. Otherwise valueDisplayNames must be at
        // least as long as valueNames, because the two are paired by index.
        if (valueNames == null)
        {
            this.possibleValues = new IDisplayFieldInfo[0];
        }
        else
        {
            this.possibleValues = new IDisplayFieldInfo[valueNames.length];
            for (int i=0; i<valueNames.length; i++)
            {
                this.possibleValues[i] = new NoI18NDisplayFieldInfo(valueNames[i], valueDisplayNames[i]);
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
