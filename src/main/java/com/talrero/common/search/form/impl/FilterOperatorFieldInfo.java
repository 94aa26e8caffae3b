/*
 * Display info for one filter operator, labelled under "search.filter.operator." plus the operator
 * name. The stored field name is not part of that key.
 */
package com.talrero.common.search.form.impl;

import java.util.ResourceBundle;

public class FilterOperatorFieldInfo extends DisplayFieldInfo
{

    protected String fieldName = null;

    public FilterOperatorFieldInfo(String fieldName, String operatorName, Class<? extends ResourceBundle> resourceBundle)
    {
        super(operatorName, resourceBundle);
        this.fieldName = fieldName;
    }

    @Override
    protected String getResourceKeyPrefix()
    {
        return "search.filter.operator.";
    }

}
