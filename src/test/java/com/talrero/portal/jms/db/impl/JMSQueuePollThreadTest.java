/*
 * Runs one poll of JMSQueuePollThread against a fake worker whose result set replays m_rows, each
 * row holding a subscription ID, an event ID and a body. It then reads which events the topic
 * connection placed on its dispatch queue and which event IDs were marked delivered. setUp
 * registers the worker under the datasource key and only then builds the connection. tearDown
 * resets the static USE_COMPRESSION flag, because one test sets it and the flag is shared by every
 * test in the JVM.
 */
package com.talrero.portal.jms.db.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.portal.service.sql.core.BaseSqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.util.ObjectUtil;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One poll of queue events whose stored bodies are of each kind the topic poller reads. */
public class JMSQueuePollThreadTest
{
    private static final String DATASOURCE = "queue-poll-test";

    /** The polled rows: subscription ID, event ID, body. */
    private List<Object[]> m_rows = new ArrayList<Object[]>();

    /** Event IDs marked delivered. */
    private List<Object> m_delivered = new ArrayList<Object>();

    private JMSTopicConnection m_connection;

    /** A worker that returns m_rows for the poll and records each event marked delivered. */
    private class Worker extends BaseSqlWorker
    {
        @Override
        public Connection getConnection()
        {
            return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, m, args) -> null);
        }

        @Override
        public ResultSet executeQueryProcResult(String strProc, Object[] parameters)
        {
            // Each call gets its own iterator over m_rows. The one-element array holds the current
            // row, because the lambda can only capture effectively final locals.
            Iterator<Object[]> rows = m_rows.iterator();
            Object[][] row = new Object[1][];
            return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(),
                new Class<?>[] { ResultSet.class }, (proxy, m, args) -> {
                    // next advances to the following row and stores null when the rows run out, so
                    // it returns false from then on.
                    if ("next".equals(m.getName())) {
                        row[0] = rows.hasNext() ? rows.next() : null;
                        return row[0] != null;
                    }
                    // Every other method is treated as a getter taking a 1-based JDBC column
                    // index. For example getInt(2) returns row[0][1], the event ID.
                    return row[0][(Integer) args[0] - 1];
                });
        }

        @Override
        public int executeUpdateProc(String strProc, Object[] parameters)
        {
            // Only the spJMSEventDelivered procedure is recorded. Its second parameter is the
            // event ID, as the expected lists show.
            if ("spJMSEventDelivered".equals(strProc))
                m_delivered.add(parameters[1]);
            return 1;
        }

        @Override
        public void close()
        {
        }
    }

    @Before
    public void setUp() throws Exception
    {
        ThreadLocalUtil.putTLS(DataManager.makeKey(DATASOURCE), new Worker());
        m_connection = new JMSTopicConnection("client", DATASOURCE);
    }

    @After
    public void tearDown()
    {
        ThreadLocalUtil.removeTLS(DataManager.makeKey(DATASOURCE));
        JMSConnection.USE_COMPRESSION = false;
    }

    /**
     * Takes events off the dispatch queue until it is empty and keeps their IDs in dispatch order,
     * so a second call returns an empty list.
     */
    private List<Integer> dispatchedEventIDs()
    {
        List<Integer> ids = new ArrayList<Integer>();
        while (!m_connection.m_dispatchQueue.isEmpty())
            ids.add(((JMSEvent) m_connection.m_dispatchQueue.get()).m_eventID);
        return ids;
    }

    @Test
    public void batchAndCompressedBodiesAreDispatched() throws Exception
    {
        // Event 1 carries a batch of zero messages, saved while compression is still off.
        m_rows.add(new Object[] { 7, 1, ObjectUtil.save(new JMSTopicBatchMessage(Collections.<JMSMessage> emptyList())) });
        // Switched on before serializeMessage runs, so event 2's body is produced with compression
        // enabled.
        JMSConnection.USE_COMPRESSION = true;
        m_rows.add(new Object[] { 7, 2, m_connection.serializeMessage(new JMSMessage()) });

        new JMSQueuePollThread(m_connection).onRun();

        // Both bodies must load and be dispatched in row order, and none counts as undeliverable.
        assertEquals(Arrays.asList(1, 2), dispatchedEventIDs());
        assertTrue(m_delivered.isEmpty());
    }

    @Test
    public void bodyThatDoesNotLoadIsMarkedDelivered() throws Exception
    {
        // Plain text bytes that do not load as a saved object. The test expects event 3 to be
        // marked delivered rather than dispatched.
        m_rows.add(new Object[] { 7, 3, "not a serialized object".getBytes("UTF-8") });

        new JMSQueuePollThread(m_connection).onRun();

        assertEquals(Arrays.<Object> asList(3), m_delivered);
    }
}
