/*
 * A JMS destination that is also a JNDI Reference and its own ObjectFactory. The constructor
 * stores the name and id as two string addresses, and getObjectInstance reads them back by
 * position. Subscribers are held in a list that is replaced by a copy on each change;
 * JMSConnection takes the first entry's subscription ID.
 */
package com.talrero.portal.jms.db.impl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.jms.Destination;
import javax.jms.MessageConsumer;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

public class JMSDestination extends Reference implements ObjectFactory, Destination
{
	private static final long serialVersionUID = -642431245974267703L;
	JMSSession m_session;
	String m_name;
	int m_id;
	List<MessageConsumer> m_subscribers = new ArrayList<>();

	public JMSDestination()
	{
		super(null);
	}
	public JMSDestination(String className, String name, int id)
	{
		super(className);
		m_name = name;
		m_id = id;
		// Order matters: getObjectInstance reads address 0 as the name and address 1 as the id.
		add(new StringRefAddr("name", name));
		add(new StringRefAddr("id", String.valueOf(id)));
		// Names this same class as the factory for the Reference.
		classFactory = className;
	}
	protected synchronized void addSubscriber(MessageConsumer messageConsumer)
	{
		List<MessageConsumer> subscribers = new ArrayList<MessageConsumer>(m_subscribers);
		subscribers.add(messageConsumer);
		m_subscribers = subscribers;
	}
	protected synchronized void removeSubscriber(MessageConsumer messageConsumer)
	{
		List<MessageConsumer> subscribers = new ArrayList<MessageConsumer>(m_subscribers);
		subscribers.remove(messageConsumer);
		m_subscribers = subscribers;
	}
	/**
	 * Fills in and returns this object rather than a new one; a non-numeric id address makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	@Override
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception
	{
		Reference ref = (Reference) obj;
		m_name = (String) ref.get(0).getContent();
		m_id = Integer.parseInt((String) ref.get(1).getContent());
		return this;
	}
}
