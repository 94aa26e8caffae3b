/*
 * Describes a filterable field with no resource-bundle lookups: the filter, each operator and each
 * possible value carry a literal display name given by the caller. The constructor pairs names
 * with display names by index, and the getters return the resulting arrays.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IDisplayFieldInfo;
import com.talrero.common.search.form.IFilterableFieldInfo;

public class NoI18NFilterableFieldInfo extends NoI18NDisplayFieldInfo
    implements IFilterableFieldInfo
{

    protected IDisplayFieldInfo[] operators = null;
    protected IDisplayFieldInfo[] possibleValues = null;

    public NoI18NFilterableFieldInfo(
        String filterName,
        String filterDisplayName,
        String[] operatorNames,
        String[] operatorDisplayNames, 
        String[] valueNames,
        String[] valueDisplayNames)
    {
        super(filterName, filterDisplayName);
        init(operatorNames, operatorDisplayNames, valueNames, valueDisplayNames);
    }
    
    protected void init(String[] operatorNames, String[] operatorDisplayNames, String[] valueNames, String[] valueDisplayNames)
    {
        // operatorNames must be non-null, and operatorDisplayNames must be at least as long, since
        // entries are paired by position.
        this.operators = new IDisplayFieldInfo[operatorNames.length];
        for (int i=0; i<operatorNames.length; i++)
        {
            this.operators[i] = new NoI18NDisplayFieldInfo(operatorNames[i], operatorDisplayNames[i]);
        }
        
        // A null valueNames gives an empty value array. Otherwise valueDisplayNames must be at
        // least as long as valueNames.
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
