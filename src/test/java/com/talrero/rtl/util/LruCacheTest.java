/*
 * Checks that LruCache keeps a null key and the Integer 0 as two separate entries.
 */
package com.talrero.rtl.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LruCacheTest {

    @Test
    public void nullKeyAndIntegerZeroAreDistinctKeys() {
        LruCache cache = new LruCache(10, -1);
        cache.put(null, "null key");
        // Autoboxed to Integer 0, which must not collide with the null key.
        cache.put(0, "zero");

        assertEquals("null key", cache.get(null));
        assertEquals("zero", cache.get(0));
        assertEquals(2, cache.size());
    }
}
