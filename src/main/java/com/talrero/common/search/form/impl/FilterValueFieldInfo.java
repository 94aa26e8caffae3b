/*
 * Display info for one filter value, localized under a key built from both the field and the value
 * names. For example, field "status" and value "open" give "search.filter.status.value.open".
 */
package com.talrero.common.search.form.impl;

import java.util.ResourceBundle;

public class FilterValueFieldInfo extends DisplayFieldInfo
{

    protected String fieldName = null;

    public FilterValueFieldInfo(String fieldName, String valueName, Class<? extends ResourceBundle> resourceBundle)
    {
        super(valueName, resourceBundle);
        this.fieldName = fieldName;
    }

    @Override
    protected String getResourceKeyPrefix()
    {
        return "search.filter."+ this.fieldName+".value.";
    }

}
