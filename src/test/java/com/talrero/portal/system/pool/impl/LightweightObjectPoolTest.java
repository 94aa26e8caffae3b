/*
 * Checks that checking an object into a pool already holding its maximum of idle objects hands
 * that object to the manager's destroy instead of keeping it. Manager makes plain objects, never
 * reports expiry and records each object it destroys.
 */
package com.talrero.portal.system.pool.impl;

import static org.junit.Assert.*;

import com.talrero.portal.system.pool.IPooledObjectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The pool of reusable objects such as database connections. */
public class LightweightObjectPoolTest
{
    static class Manager implements IPooledObjectManager<Object>
    {
        final List<Object> destroyed = new ArrayList<Object>();

        public void initialize(Map<String, Object> properties) { }

        public void uninitialize() { }

        public List<Object> create(int sessionCount) { return null; }

        public Object create() { return new Object(); }

        public void destroy(Object obj) { destroyed.add(obj); }

        public boolean isExpired(Object obj) { return false; }
    }

    @Test
    public void objectBeyondIdleCapacityIsDestroyed()
    {
        Manager manager = new Manager();
        Map<String, Object> config = new HashMap<String, Object>();
        // The maximum is given as a string in the Object-valued config map, and with a value of 1
        // the second check-in overflows.
        config.put("pool.size.max", "1");
        LightweightObjectPool<Object> pool = new LightweightObjectPool<Object>();
        pool.initialize(manager, config);
        Object extra = new Object();
        pool.checkIn(new Object());
        pool.checkIn(extra);
        assertEquals(1, manager.destroyed.size());
        // The object that overflowed, not the first one kept, must be the one destroyed.
        assertSame(extra, manager.destroyed.get(0));
        pool.uninitialize();
    }
}
