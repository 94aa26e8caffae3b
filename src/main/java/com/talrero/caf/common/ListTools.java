package com.talrero.caf.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List and map text conversions; the conversions are those of the property editor ListTools,
 * so values written by one are read by the other.
 */
public class ListTools extends com.talrero.portal.framework.propertyeditor.impl.ListTools {

    /**
     * The value as a modifiable list: collections and arrays element by element, a string as
     * its comma separated items, any other object as a list of one.
     */
    public static List<Object> objectToList(Object o) {
        return new ArrayList<Object>(com.talrero.portal.framework.propertyeditor.impl.ListTools.objectToList(o));
    }

    /**
     * Splits the array into consecutive chunks of at most <code>chunkSize</code> elements.
     */
    public static List<String[]> splitArray(String[] array, int chunkSize) {
        List<String[]> chunks = new ArrayList<>();
        if (array == null)
            return chunks;
        int size = Math.max(1, chunkSize);
        for (int i = 0; i < array.length; i += size)
            chunks.add(Arrays.copyOfRange(array, i, Math.min(array.length, i + size)));
        return chunks;
    }
}
