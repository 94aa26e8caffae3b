/*
 * Tests that JMSStdConnProvider does not keep a connection whose start failed. lookupObject
 * returns a factory proxy, and every call on it builds a new connection proxy whose start throws
 * JMSException. Each connection built adds one to m_created. The registration and reconnect hooks
 * are overridden to do nothing. After each test the provider singleton field is set to null by
 * reflection, so no instance outlives the test.
 */
package com.talrero.rtl.msg.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrero.portal.system.init.InitializationException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

/** Creating the queue and topic connections when starting delivery on a new connection fails. */
public class JMSStdConnProviderTest
{
    /** Counts the connections created by the factory. */
    private int m_created;

    /** A connection whose start fails; its other methods do nothing. */
    private Object failingConnection(Class<?> type)
    {
        // Counted when the connection is built, before start is tried. The count therefore shows
        // how many connections the provider asked for.
        m_created++;
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            if ("start".equals(m.getName()))
                throw new JMSException("start failed");
            return null;
        });
    }

    private class Provider extends JMSStdConnProvider
    {
        Provider() throws InitializationException
        {
        }

        @Override
        protected Object lookupObject(String name)
        {
            // Any name other than "queues" yields a topic factory, so "topics" gets a
            // TopicConnectionFactory.
            Class<?> type = "queues".equals(name) ? QueueConnectionFactory.class : TopicConnectionFactory.class;
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, m, args) -> failingConnection("queues".equals(name) ? QueueConnection.class : TopicConnection.class));
        }

        @Override
        protected void onReconnect(boolean for_queue)
        {
        }

        @Override
        protected void registerQueue(Element config)
        {
        }

        @Override
        protected void registerTopic(Element config)
        {
        }

        @Override
        protected void registerFactory(Element config)
        {
        }
    }

    @After
    public void clearProvider() throws Exception
    {
        // s_instance is declared in JMSProvider and is not public, so it is reached through
        // reflection and reset to null.
        Field instance = JMSProvider.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void failedConnectionIsCreatedAgainOnTheNextCall() throws Exception
    {
        Provider provider = new Provider();
        provider.setQueueConnectionFactory("queues");
        provider.setTopicConnectionFactory("topics");

        assertNull(provider.getQueueConnection());
        assertNull(provider.getQueueConnection());
        // Both calls return null because start fails. A count of 2 shows the second call built a
        // new connection instead of reusing the failed one.
        assertEquals(2, m_created);

        assertNull(provider.getTopicConnection());
        assertNull(provider.getTopicConnection());
        // The count goes on from the two queue connections, so 4 means each topic call also built
        // a new one.
        assertEquals(4, m_created);
    }
}
