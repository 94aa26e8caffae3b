/*
 * Holds a rule variable's name, optional display name, default value and enabled flag as mutable
 * bean properties. The no-argument constructor leaves them all unset, with enabled false; the
 * three-argument one sets everything except the display name.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IVariableInfo;

/**
 * Default variable info.
 */
public class VariableInfo implements IVariableInfo
{
    protected String m_name;
    protected String m_displayName;
    protected Object m_defaultValue;
    protected boolean m_enabled;

    public VariableInfo()
    {
    }

    public VariableInfo(String name, Object defaultValue, boolean enabled)
    {
        m_name = name;
        m_defaultValue = defaultValue;
        m_enabled = enabled;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getDisplayName()
    {
        // Falls back to the name when no display name is set, so it is null only when both are.
        return m_displayName != null ? m_displayName : m_name;
    }

    public void setDisplayName(String displayName)
    {
        m_displayName = displayName;
    }

    public Object getDefaultValue()
    {
        return m_defaultValue;
    }

    public void setDefaultValue(Object defaultValue)
    {
        m_defaultValue = defaultValue;
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }
}
