/*
 * JNDI factory for topic connections that mirrors the queue factory. The constructor stores
 * datasource and client ID as positional string addresses, and getObjectInstance copies them back
 * into this instance. createTopicConnection lazily builds a single JMSTopicConnection, which every
 * later call returns.
 */
package com.talrero.portal.jms.db.impl;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

public class TopicFactory extends Reference implements ObjectFactory, TopicConnectionFactory {
	private static final long serialVersionUID = -6649759699495969150L;
	String m_datasourceName;
	String m_clientID;
	JMSTopicConnection m_connection;
	
	public TopicFactory() {
		super(TopicFactory.class.getName());
	}

	public TopicFactory(String clientName, String datasourceName) throws NamingException, JMSException {
		super(TopicFactory.class.getName());
		// Index 0 must stay the datasource and index 1 the client ID, to match the reads in
		// getObjectInstance.
		add(new StringRefAddr("datasource", datasourceName));
		add(new StringRefAddr("clientID", clientName));
		// classFactory is the inherited Reference field that names the factory class; here it
		// names this class.
		classFactory = TopicFactory.class.getName();
		m_datasourceName = datasourceName;
		m_clientID = clientName;
	}

	@Override
	public synchronized TopicConnection createTopicConnection() throws JMSException {
		// The check and creation are synchronized together, so each factory instance has at most
		// one connection.
		if ( m_connection == null )
			m_connection = new JMSTopicConnection(m_clientID, m_datasourceName);
		return m_connection;
	}
	/**
	 * Credentials are ignored and the shared connection is returned.
	 */
	@Override
	public synchronized TopicConnection createTopicConnection(String userName, String password) throws JMSException {
		if ( m_connection == null )
			m_connection = new JMSTopicConnection(m_clientID, m_datasourceName);
		return m_connection;
	}

    public Object getObjectInstance(Object refobj, Name name, Context nameCtx, Hashtable<?,?> environment)
    throws Exception {
        Reference ref = (Reference)refobj;
        // Neither the reference type nor the address count is checked; a reference with fewer than
        // two addresses throws here.
        m_datasourceName = (String)ref.get(0).getContent();
        m_clientID = (String)ref.get(1).getContent();
        return this;
    }

	@Override
	public Connection createConnection() throws JMSException {
		return createTopicConnection();
	}

	@Override
	public Connection createConnection(String userName, String password) throws JMSException {
		return createTopicConnection(userName, password);
	}

}
