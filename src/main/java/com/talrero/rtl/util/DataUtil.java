package com.talrero.rtl.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class DataUtil 
{
    static final String STR_COMMA = ",";

    public static long[] toLongArray(Collection<Long> collection)
    {
        // Null input gives null, not an empty array; a null element throws NullPointerException.
        if (collection == null)
        {
            return null;
        }
        long[] longArray = new long[collection.size()];
        Long thisLong = null;
        Iterator<Long> dataIter = collection.iterator();
        int longIndex = 0;
        while (dataIter.hasNext())
        {
            thisLong = dataIter.next();
            longArray[longIndex++] = thisLong.longValue();
                
        }    
        return longArray;
    }

    public static String toString(long[] array)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < array.length; i++)
        {
            buffer.append(array[i]);
            // No comma after the last element, so an empty array gives an empty string.
            if (i != array.length -1)
            {
                buffer.append(STR_COMMA);
            }
        }
        return buffer.toString();
    }
    

    public static boolean isEmpty(Collection<?> items)
    {
        return (items == null) || (items.size() == 0);
    }

    /**
     * splis a collection of items into several smaller piles of items. The last
     * pile is going to have <b><= itemsPerPile</b> items <br>
     * 
     * @param items
     *            the collection of items to be splitted
     * @param itemsPerPile
     *            the max items per pile
     * @return an <code>ArrayList<K>[]</code> containing <i>itemsPerPile </i>
     *         items at most.
     */
    public static <K> ArrayList<K>[] splitCollection(Collection<K> items,
            int itemsPerPile)

    {
        if (DataUtil.isEmpty(items) || itemsPerPile <= 0) {
            // Empty or null input and a non-positive pile size both yield an empty array rather
            // than an error.
            return new ArrayList[0];
        }

        int itemsSize = items.size();
        // Pile count rounds up, e.g. 10 items at 3 per pile gives 3 full piles plus one of 1, so
        // 4.
        int pileCount = itemsSize / itemsPerPile;
        // now determine the 'rest' pile size.
        int restPile = itemsSize % itemsPerPile;
        if (restPile > 0) {
            pileCount++;
        }
        ArrayList<K> currentPile = null;
        // initialize our arraylist for the piles.
        ArrayList<K>[] result = new ArrayList[pileCount];
        int pileIndex = 0;
        int itemIndex = 0;
        Iterator<K> iterItems = items.iterator();
        while (iterItems.hasNext()) {
            itemIndex++;
            // itemIndex counts from 1 within a pile, so the item after the itemsPerPile-th starts
            // a new pile.
            if (itemIndex > itemsPerPile) {
                itemIndex = 1;
                currentPile = null; // ensure that a new 'pile' will be created
            }
            // create 'pile'
            if (currentPile == null) {
                // Capacity is itemsPerPile since no pile grows beyond it.
                currentPile = new ArrayList<K>(itemsPerPile);
                result[pileIndex] = currentPile;
                pileIndex++;
            }
            // add object
            currentPile.add(iterItems.next());
        }
        return result;
    }
}
