/*
 * One string key and its value as a plain bean with getters and setters, an element of this
 * package's .NET-friendly Map.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

/**
 * One key and value of a .NET-friendly Map.
 */
public class MapEntry
{
    private String key;
    private Object value;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
