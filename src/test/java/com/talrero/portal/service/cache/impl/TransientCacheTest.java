/*
 * Exercises TransientCache with a limit of two entries. The tests cover least-recently-used
 * eviction, expiry on read, shrinking, single-key flush, and a whole-cache flush that runs again
 * from inside an eviction callback. setUp builds a fresh cache per test from a property map, and
 * values that implement ICacheObjectListener count their evictCallback calls.
 */
package com.talrero.portal.service.cache.impl;

import static org.junit.Assert.*;

import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheObjectListener;
import com.talrero.portal.system.impl.SimpleComponentData;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The in-memory cache the portal caches are built on: size limit, expiry and eviction. */
public class TransientCacheTest
{
    private TransientCache cache;

    @Before
    public void setUp() throws Exception
    {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("name", "testCache");
        // Two entries, so a third put must evict one.
        props.put("maxSize", "2");
        cache = new TransientCache();
        cache.init(new SimpleComponentData(props, null), "init");
    }

    static class Value implements ICacheObjectListener
    {
        /**
         * Number of evictCallback calls so far.
         */
        int evicted;

        public void evictCallback() { evicted++; }

        public void refreshCallback() { }
    }

    @Test
    public void leastRecentlyUsedEntryIsEvictedAtMaxSize()
    {
        ICacheKey a = cache.createKey("a"), b = cache.createKey("b"), c = cache.createKey("c");
        cache.put(a, 0, "A");
        cache.put(b, 0, "B");
        // A fresh key for "a" finds the entry, so keys compare by content; the read also makes a
        // the most recently used.
        assertEquals("A", cache.getEntry(cache.createKey("a")).getValue());
        cache.put(c, 0, "C");
        // The third put exceeded the limit of two, and b, now least recently used, was evicted.
        assertEquals(2, cache.getSize());
        assertNull(cache.getValue(b));
        assertEquals("A", cache.getValue(a));
        assertEquals("C", cache.getValue(c));
    }

    @Test
    public void expiredEntryIsDroppedOnRead() throws Exception
    {
        ICacheKey key = cache.createKey(7);
        Value value = new Value();
        // A lifetime of 1 is over after the 20 ms sleep.
        cache.put(key, 1, value);
        Thread.sleep(20);
        assertNull(cache.getEntry(key));
        assertEquals(0, cache.getSize());
        // Dropping the expired entry notifies the value exactly once.
        assertEquals(1, value.evicted);
    }

    @Test
    public void shrinkingEvictsAndNotifiesValues()
    {
        Value first = new Value();
        cache.put(cache.createKey(1), 0, first);
        cache.put(cache.createKey(2), 0, new Value());
        // Shrinking to one evicts the older entry and calls its evictCallback; the newer one
        // stays.
        cache.setMaxSize(1);
        assertEquals(1, cache.getSize());
        assertEquals(1, first.evicted);
        assertNotNull(cache.getEntry(cache.createKey(2)));
    }

    @Test
    public void flushRemovesOneEntry()
    {
        cache.put(cache.createKey(1), 0, "x");
        cache.put(cache.createKey(2), 0, "y");
        cache.flush(cache.createKey(1));
        assertNull(cache.getValue(cache.createKey(1)));
        assertEquals("y", cache.getValue(cache.createKey(2)));
    }

    @Test
    public void flushAllOnTwoThreadsEvictsEachEntryOnce() throws Exception
    {
        // the first evicted value triggers a second whole-cache flush on another thread
        final Value[] values = new Value[2];
        for (int i = 0; i < 2; i++) {
            values[i] = new Value() {
                @Override
                public void evictCallback()
                {
                    super.evictCallback();
                    // Only the first eviction (total 1) starts a second flushAll on another thread
                    // and waits for it, so that flush runs while the first is still in progress.
                    if (values[0].evicted + values[1].evicted == 1) {
                        Thread other = new Thread(() -> cache.flushAll(false));
                        other.start();
                        try { other.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
                    }
                }
            };
            cache.put(cache.createKey(i), 0, values[i]);
        }
        cache.flushAll(false);
        // Each value must be evicted once in all, though two flushes ran.
        assertEquals(1, values[0].evicted);
        assertEquals(1, values[1].evicted);
    }
}
