/*
 * JNDI-bindable queue connection factory that describes itself as a Reference and is also rebuilt
 * from one. The two-argument constructor records datasource and client ID as string addresses in
 * that order, and getObjectInstance reads them back by position into this same instance.
 * Connection requests lazily create one JMSQueueConnection and return that same object on every
 * later call, whatever credentials are given.
 */
package com.talrero.portal.jms.db.impl;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

public class QueueFactory extends Reference implements ObjectFactory, QueueConnectionFactory {
	private static final long serialVersionUID = 8709053393203265952L;
	String m_datasourceName;
	String m_clientID;
	JMSQueueConnection m_queueConnection;
	
	public QueueFactory() {
		super(QueueFactory.class.getName());
	}
	
	public QueueFactory(String clientName, String datasourceName) throws NamingException, JMSException {
		super(QueueFactory.class.getName());
		// Keep this order: getObjectInstance reads index 0 as the datasource and index 1 as the
		// client ID.
		add(new StringRefAddr("datasource", datasourceName));
		add(new StringRefAddr("clientID", clientName));
		m_datasourceName = datasourceName;
		m_clientID = clientName;
		classFactory = QueueFactory.class.getName();
	}
	
	@Override
	public synchronized QueueConnection createQueueConnection() throws JMSException {
		// Synchronized so that concurrent first calls create only one connection.
		if ( m_queueConnection == null )
			m_queueConnection = new JMSQueueConnection(m_clientID, m_datasourceName);
		return m_queueConnection;
	}

	/**
	 * User name and password are ignored; this behaves exactly like the no-argument form.
	 */
	@Override
	public synchronized QueueConnection createQueueConnection(String userName, String password) throws JMSException {
		if ( m_queueConnection == null )
			m_queueConnection = new JMSQueueConnection(m_clientID, m_datasourceName);
		return m_queueConnection;
	}

    public Object getObjectInstance(Object refobj, Name name, Context nameCtx, Hashtable<?,?> environment)
    throws Exception {
        Reference ref = (Reference)refobj;
        // Fields are overwritten on this instance rather than a new one, and a connection that
        // already exists is not rebuilt.
        m_datasourceName = (String)ref.get(0).getContent();
        m_clientID = (String)ref.get(1).getContent();
        return this;
    }

	@Override
	public Connection createConnection() throws JMSException {
		return createQueueConnection();
	}

	@Override
	public Connection createConnection(String userName, String password) throws JMSException {
		return createQueueConnection(userName, password);
	}
}
