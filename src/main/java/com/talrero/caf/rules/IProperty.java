package com.talrero.caf.rules;

/**
 * A term reading a named property (or calling a named function) of the object its first child
 * evaluates to; the remaining children are the arguments.
 */
public interface IProperty extends ITerm
{
    /**
     * The name read from, or called on, the first child's value.
     */
    public String getPropertyName();

    public void setPropertyName(String propertyName);
}
