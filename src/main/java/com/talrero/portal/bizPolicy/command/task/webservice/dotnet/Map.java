/*
 * Holds key/value pairs as a MapEntry array, the form that DotNetHelper builds and reads.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

public class Map
{
    private MapEntry[] entries;

    public MapEntry[] getEntries()
    {
        return entries;
    }

    public void setEntries(MapEntry[] entries)
    {
        this.entries = entries;
    }
}
