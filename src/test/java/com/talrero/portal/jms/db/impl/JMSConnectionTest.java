/*
 * Checks that a topic event whose save fails stays on the queue and is published on the next
 * drain. Before each test a fake BaseSqlWorker is stored in thread-local storage under
 * DataManager.makeKey of DATASOURCE, the same name given to the connection. After each test it is
 * removed again. The shared counter m_failures makes the first executeQueryProcOut call throw and
 * later calls succeed. The m_published list records what executeUpdateProc is given, and the test
 * compares it at the end.
 */
package com.talrero.portal.jms.db.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.portal.service.sql.core.BaseSqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Draining the topic queue while the database fails once. */
public class JMSConnectionTest
{
    private static final String DATASOURCE = "topic-drain-test";

    /** Number of spJMSEventSave calls still to fail. */
    private int m_failures = 1;

    /** Destination IDs published to. */
    private List<Object> m_published = new ArrayList<Object>();

    private class Worker extends BaseSqlWorker
    {
        @Override
        public Connection getConnection()
        {
            // Every call on this proxy returns null. Void methods work, but under Java proxy rules
            // a method with a primitive return type would throw NullPointerException.
            return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, m, args) -> null);
        }

        @Override
        public Object[] executeQueryProcOut(String strProc, Object[] parameters, int[] outParamTypes) throws SQLException
        {
            // With m_failures at 1, the first call tests 1 > 0, leaves 0 and throws. The second
            // call tests 0 > 0, leaves -1 and returns { 5 }.
            if (m_failures-- > 0)
                throw new SQLException("database down");
            return new Object[] { 5 };
        }

        @Override
        public int executeUpdateProc(String strProc, Object[] parameters)
        {
            // The test expects the topic ID 9 here, so index 1 of the parameters is where that ID
            // is read.
            m_published.add(parameters[1]);
            return 1;
        }

        @Override
        public void close()
        {
        }
    }

    @Before
    public void setUp()
    {
        // Must run before the connection is built in the test so the worker is in place for that
        // datasource key.
        ThreadLocalUtil.putTLS(DataManager.makeKey(DATASOURCE), new Worker());
    }

    @After
    public void tearDown()
    {
        // Removing the entry keeps this fake from reaching later tests run on the same thread.
        ThreadLocalUtil.removeTLS(DataManager.makeKey(DATASOURCE));
    }

    @Test
    public void failedTopicBatchStaysQueuedForNextDrain() throws Exception
    {
        JMSTopicConnection connection = new JMSTopicConnection("client", DATASOURCE);
        connection.topicQueue.add(new JMSConnection.Event(new JMSMessage(), new JMSTopic(null, "t", 9)));

        connection.drainTopicQueue();
        // The first drain hits the one planned failure, so the single event must still be queued.
        assertEquals(1, connection.topicQueue.size());

        connection.drainTopicQueue();
        // The second drain succeeds, empties the queue and publishes exactly once to destination
        // 9.
        assertEquals(0, connection.topicQueue.size());
        assertEquals(Arrays.<Object> asList(9), m_published);
    }
}
