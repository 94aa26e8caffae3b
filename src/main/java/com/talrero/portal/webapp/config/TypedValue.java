package com.talrero.portal.webapp.config;

import java.io.Serializable;

/**
 * A configured value together with its Java type name, as in an env-entry or resource reference of
 * a web application: for example type "java.lang.Integer" and value "10".
 */
public class TypedValue implements Serializable
{
    private static final long serialVersionUID = 6093174585542271633L;

    private String fType;
    private String fValue;

    /**
     * Both fields stay null until their setters are called.
     */
    public TypedValue()
    {
    }

    public TypedValue(String type, String value)
    {
        fType = type;
        fValue = value;
    }

    public String getType()
    {
        return fType;
    }

    public void setType(String type)
    {
        fType = type;
    }

    public String getValue()
    {
        return fValue;
    }

    public void setValue(String value)
    {
        fValue = value;
    }

    /**
     * Only the value is returned, so the type is lost in string form, and the result is null when
     * no value is set.
     */
    public String toString()
    {
        return fValue;
    }
}
