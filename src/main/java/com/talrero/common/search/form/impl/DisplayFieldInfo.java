/*
 * Holds a field key and a resource bundle class. It resolves a localized display name by putting a
 * subclass-supplied prefix in front of the key and passing the result to PortalSystem for
 * localization.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IDisplayFieldInfo;
import com.talrero.portal.system.PortalSystem;

import java.util.ResourceBundle;

public abstract class DisplayFieldInfo implements IDisplayFieldInfo
{

    protected String key = null;
    protected Class<? extends ResourceBundle> resourceBundle = null;

    public DisplayFieldInfo(String key, Class<? extends ResourceBundle> resourceBundle)
    {
        this.key = key;
        this.resourceBundle = resourceBundle;
    }

    public String getFieldName()
    {
        return key;
    }

    public String getDisplayName()
    {
        // For example, the prefix "search.field." and the key "title" give the lookup key
        // "search.field.title".
        String displayNameKey = getResourceKeyPrefix() + key;
        
        return PortalSystem.localizeMessage(this.resourceBundle, displayNameKey, null, false);
    }
    
    protected abstract String getResourceKeyPrefix();
}
