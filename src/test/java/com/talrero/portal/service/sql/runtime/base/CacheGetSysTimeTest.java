/*
 * Checks that CacheGetSysTime builds its query from the global database runtime when no runtime is
 * set on the procedure. Before each test, DataManager's static s_databaseRuntime is replaced by
 * reflection with a proxy whose getSqlTimestampFunction returns a fixed SQL fragment. The test
 * worker records the SQL it receives and returns a result set with one row holding a known
 * timestamp.
 */
package com.talrero.portal.service.sql.runtime.base;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** spCacheGetSysTime with no runtime set on the procedure, so the global runtime is used. */
public class CacheGetSysTimeTest
{
    /**
     * The value is used as both the row's content and the expected result, so the two can be
     * compared directly.
     */
    private static final Timestamp NOW = new Timestamp(1000L);

    private Field m_global;

    @Before
    public void setGlobalRuntime() throws Exception
    {
        m_global = DataManager.class.getDeclaredField("s_databaseRuntime");
        m_global.setAccessible(true);
        m_global.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDatabaseRuntime.class },
                (proxy, method, args) -> "getSqlTimestampFunction".equals(method.getName()) ? "CURRENT TIMESTAMP" : null));
    }

    @After
    public void clearGlobalRuntime() throws Exception
    {
        // The field is set to null afterwards, not to whatever value it held before the test.
        m_global.set(null, null);
    }

    @Test
    public void globalRuntimeIsUsedWithoutProcedureRuntime() throws Exception
    {
        // next always reports a row and getTimestamp returns NOW. Every other call, such as
        // wasNull, answers false.
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class },
                (proxy, method, args) -> "next".equals(method.getName()) ? (Object) true
                        : "getTimestamp".equals(method.getName()) ? NOW : (Object) false);
        List<Object> queries = new ArrayList<Object>();
        ISqlWorker worker = (ISqlWorker) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISqlWorker.class },
                (proxy, method, args) -> {
                    // The first argument of every worker call is recorded, but only the first
                    // recorded query is checked.
                    queries.add(args[0]);
                    return rs;
                });

        // The procedure gets no arguments and one TIMESTAMP output type, and result[0] is expected
        // to carry the value read from the row.
        Object[] result = new CacheGetSysTime().executeQuery(worker, null, new int[] { java.sql.Types.TIMESTAMP });

        // The timestamp fragment from the fake runtime appears verbatim in the expected SQL. A
        // runtime other than the global one would produce different text.
        assertEquals("SELECT CURRENT TIMESTAMP FROM TBLTHING WHERE IDTHING = 1", queries.get(0));
        assertEquals(NOW, result[0]);
    }
}
