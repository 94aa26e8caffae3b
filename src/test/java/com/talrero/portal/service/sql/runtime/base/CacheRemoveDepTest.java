/*
 * Checks that CacheRemoveDep splits a space-padded id list into one update per id, all inside a
 * single transaction on the worker.
 */
package com.talrero.portal.service.sql.runtime.base;

import static org.junit.Assert.*;

import com.talrero.portal.service.sql.ISqlWorker;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** spCacheRemoveDep with the id list that ThingIDList.getThingString gives. */
public class CacheRemoveDepTest
{
    @Test
    public void spacePaddedIdsAreRemoved() throws Exception
    {
        List<String> calls = new ArrayList<String>();
        ISqlWorker worker = (ISqlWorker) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ISqlWorker.class }, (proxy, method, args) -> {
                    if ("executeUpdate".equals(method.getName()))
                        calls.add(Arrays.toString((Object[]) args[1]));
                    else
                        calls.add(method.getName());
                    // int methods return 0, since a proxy cannot return null for a primitive.
                    return method.getReturnType() == int.class ? 0 : null;
                });
        // Each id is padded to ten characters. The expected calls show 42 and 107 trimmed, each
        // paired with 7.
        new CacheRemoveDep().executeUpdate(worker, new Object[] { 7, "42        107       " });
        assertEquals(Arrays.asList("beginTran", "[7, 42]", "[7, 107]", "commitTran"), calls);
    }
}
