/*
 * Converts task data in both directions between java.util.Map trees and the array-of-entries Map
 * form used by the dotnet commands. Each direction walks one level of entries and recurses into
 * values that are maps, arrays of maps, or lists whose first element is a map. All other values
 * are copied by reference, and a null input yields null.
 */
package com.talrero.portal.bizPolicy.command.task.webservice.dotnet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DotNetHelper
{
    /**
     * Entry order follows the iteration order of the given map. Example: a map iterating a=1,
     * __classInfo=x, b={c=2} becomes entries [a→1, b→Map[c→2]], with the __class key dropped.
     */
    public static Map javaMapToDotNetMap(java.util.Map<String, ?> map)
    {
        if (map==null)
            return null;

        Map result = new Map();
        List<MapEntry> entriesList = new ArrayList<MapEntry>();

        for (Iterator<?> it = map.entrySet().iterator(); it.hasNext();)
        {
            java.util.Map.Entry<String, ?> entry = (java.util.Map.Entry<String, ?>) it.next();
            String key = entry.getKey();

            // The recursive calls apply the same test, so keys with this prefix are left out at
            // every nesting level.
            if (key.startsWith("__class"))
                continue;

            Object value = entry.getValue();

            // nested maps are converted recursively
            if (value instanceof java.util.Map)
            {
                value = javaMapToDotNetMap((java.util.Map<String, ?>) value);
            }

            // This check runs after the nested-map step, which never yields an array or a list. A
            // value is therefore converted by at most one branch.
            if (value instanceof java.util.Map[])
            {
                java.util.Map[] objList = (java.util.Map[]) value;
                Map[] tempList = new Map[objList.length];
                for (int i = 0; i < objList.length; i++)
                {
                    tempList[i] = javaMapToDotNetMap(objList[i]);
                }
                value = tempList;
            }
            if (value instanceof List<?>)
            {
                // Only the first element decides. An empty list, or one whose first element is not
                // a map, is kept as the original list object.
                if ((!((List<?>) value).isEmpty() && (((List<?>) value).get(0) instanceof java.util.Map)))
                {
                    List<java.util.Map<String, Object>> mapList = (List<java.util.Map<String, Object>>) value;
                    List<Map> resultList = new ArrayList<Map>();
                    for (java.util.Map<String, Object> objEntry : mapList)
                    {
                        resultList.add(javaMapToDotNetMap(objEntry));
                    }
                    value = resultList;
                }
            }
            MapEntry mapEntry = new MapEntry();
            mapEntry.setKey(key);
            mapEntry.setValue(value);
            entriesList.add(mapEntry);
        }
        result.setEntries(entriesList.toArray(new MapEntry[0]));
        return result;

    }

    /**
     * Returns a HashMap, so the order of the entry array is not kept, and a later entry with the
     * same key overwrites an earlier one. Unlike the forward direction, no keys are filtered. A
     * null entries array gives an empty map.
     */
    public static java.util.Map<String, Object> dotNetMapToJavaMap(Map map)
    {
        if (map == null)
            return null;

        HashMap<String, Object> result = new HashMap<String, Object>();
        MapEntry[] entries = map.getEntries();

        if (entries != null)
        {
            for (int i = 0; i < entries.length; i++)
            {
                MapEntry entry = entries[i];
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof Map)
                {
                    value = dotNetMapToJavaMap((Map) value);
                }
                if (value instanceof Map[])
                {
                    Map[] objList = (Map[]) value;
                    java.util.Map[] tempList = new java.util.Map[objList.length];
                    for (int j = 0; j < tempList.length; j++)
                    {
                        tempList[j] = dotNetMapToJavaMap(objList[j]);
                    }
                    value = tempList;
                }
                if (value instanceof List<?>)
                {
                    if ((!((List<?>) value).isEmpty() && (((List<?>) value).get(0) instanceof Map)))
                    {
                        List<Map> mapList = (List<Map>) value;
                        List<java.util.Map<String, Object>> resultList = new ArrayList<java.util.Map<String, Object>>();
                        for (Map objEntry : mapList)
                        {
                            resultList.add(dotNetMapToJavaMap(objEntry));
                        }
                        value = resultList;
                    }
                }
                result.put(key, value);
            }
        }
        return result;
    }
}
