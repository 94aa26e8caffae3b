/*
 * Pairs a field name with a fixed label; the getters return the constructor arguments unchanged,
 * and null arguments stay null.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IDisplayFieldInfo;

/**
 * Display entry whose label is used exactly as given, without localization.
 */
public class NoI18NDisplayFieldInfo implements IDisplayFieldInfo
{
    protected String fieldName = null;
    protected String displayName = null;

    public NoI18NDisplayFieldInfo(String fieldName, String displayName)
    {
        this.fieldName = fieldName;
        this.displayName = displayName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
