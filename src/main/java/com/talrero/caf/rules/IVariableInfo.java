package com.talrero.caf.rules;

/**
 * Marks a term as a named variable whose value may be supplied when the rule is edited.
 */
public interface IVariableInfo
{
    /**
     * commitRule binds a given variable to a term only when this name matches a key of its map.
     */
    public String getName();

    public void setName(String name);

    public String getDisplayName();

    public void setDisplayName(String displayName);

    /**
     * Copied into a constant term only when that term's value is null.
     */
    public Object getDefaultValue();

    public void setDefaultValue(Object defaultValue);

    public boolean isEnabled();

    public void setEnabled(boolean enabled);
}
