/*
 * A display field labelled under "search.field." plus the field name, for example
 * "search.field.title" for "title".
 */
package com.talrero.common.search.form.impl;

import java.util.ResourceBundle;

public class SearchFieldInfo extends DisplayFieldInfo
{

    public SearchFieldInfo(String fieldName, Class<? extends ResourceBundle> resourceBundle)
    {
        super(fieldName, resourceBundle);
    }

    @Override
    protected String getResourceKeyPrefix()
    {
        return "search.field.";
    }

}
