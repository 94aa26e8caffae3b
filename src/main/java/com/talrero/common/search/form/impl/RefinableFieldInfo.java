/*
 * A refinable search field localized through a resource bundle, carrying a property editor name,
 * its default parameters and a grid position. Each call to getPropertyEditorParameters builds a
 * new map. In it, every parameter value is looked up in the bundle and falls back to the stored
 * default when no message is found.
 */
package com.talrero.common.search.form.impl;

import com.talrero.common.search.form.IRefineableFieldInfo;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.PortalSystem;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class RefinableFieldInfo extends SearchFieldInfo implements IRefineableFieldInfo
{

    protected String propertyEditor = null;
    protected Map<String, ?> propertyEditorParameters = null;
    
    /**
     * -1 marks an unset row or column. columnSpan stays 1 unless setColumnSpan is called.
     */
    protected int row = -1;
    protected int column = -1;
    protected int columnSpan = 1;
    
    public RefinableFieldInfo(String fieldName, Class<? extends ResourceBundle> resourceBundle, String propertyEditor, Map<String, ?> propertyEditorParameters)
    {
        super(fieldName, resourceBundle);
        this.propertyEditor = propertyEditor;
        this.propertyEditorParameters = propertyEditorParameters;
    }
    
    public RefinableFieldInfo(String fieldName, Class<? extends ResourceBundle> resourceBundle, String propertyEditor, Map<String, ?> propertyEditorParameters, int rowNumber, int columnNumber)
    {
        this(fieldName, resourceBundle, propertyEditor, propertyEditorParameters);
        this.row = rowNumber;
        this.column = columnNumber;
    }
    
    public int getRowNumber()
    {
        return row;
    }

    public int getColumnNumber()
    {
        return column;
    }

    public int getColumnSpan()
    {
        return columnSpan;
    }
    
    public void setRowNumber(int row)
    {
        this.row = row;
    }

    public void setColumnNumber(int column)
    {
        this.column = column;
    }
    
    public void setColumnSpan(int columnSpan)
    {
        this.columnSpan = columnSpan;
    }
    
    public String getPropertyEditor()
    {
        return this.propertyEditor;
    }
    
    public Map<String,String> getPropertyEditorParameters()
    {
        // A fresh map is built on every call, so callers may modify it without touching the stored
        // defaults.
        Map<String,String> localizedMap = new HashMap<String, String>();
        
        Iterator<String> paramIt = this.propertyEditorParameters.keySet().iterator();
        while (paramIt.hasNext())
        {
            String paramName = paramIt.next();
            // Each stored parameter value must be a String or null, or this cast throws
            // ClassCastException.
            String defaultParamValue = (String)this.propertyEditorParameters.get(paramName);
            // For example, field key "status" and parameter "width" give
            // "javax.portlet.preference.propertyeditor.param.status.width".
            String key = MessageFormat.format("javax.portlet.preference.propertyeditor.param.{0}.{1}", this.key, paramName);
            String value = getLocalizedString(key, defaultParamValue);
            localizedMap.put(paramName, value);
        }
        
        return localizedMap;
    }
    
    protected String getLocalizedString(String key, String _default)
    {
        // A key that cannot be resolved falls back to the given default value.
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        // The global provider is fetched again on every lookup, once per parameter. Both a null
        // IMessageInfo and a null localized message lead to the default.
        IMessageInfo messageInfo = gp.getMessageInfo(this.resourceBundle, key, null);
        if (messageInfo != null)
        {
            messageInfo.setNotFoundPolicy(false);
            String message = messageInfo.getLocalizedMessage(false);
            if (message != null)
                return message;
        }
        return _default;
    }
    
}
