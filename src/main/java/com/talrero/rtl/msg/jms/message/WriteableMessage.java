/*
 * Wraps a message so its properties can be set while the wrapped message's own properties stay as
 * they were. Property setters write into a private MessageInfo map, and getters read that map
 * first, falling back to the wrapped message for names not found there. getPropertyNames merges
 * both sources, listing local names first. Any proxy layers are stripped before wrapping, and
 * object body calls go straight to the wrapped message when it is an ObjectMessage.
 */
package com.talrero.rtl.msg.jms.message;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class WriteableMessage extends MessageProxy implements ObjectMessage {
	/**
	 * Serves only as an overlay property map; its body and headers are not used.
	 */
	MessageInfo m_info = new MessageInfo();
	/**
	 * Null when the wrapped message is not an ObjectMessage.
	 */
	ObjectMessage m_objectMsg;

	public WriteableMessage(Message msg) {
		// Passes null so nothing is stored until the chain is peeled; setMessage then gets the
		// innermost message, so its nested-proxy warning does not fire.
		super(null);
		msg = MessageProxy.peelOffProxy(msg);
		setMessage(msg);
		if (msg instanceof ObjectMessage)
			m_objectMsg = (ObjectMessage) msg;
	}

	/**
	 * Does nothing when the wrapped message has no object body.
	 */
	public void setObject(Serializable obj) throws JMSException {
		if (m_objectMsg != null)
			m_objectMsg.setObject(obj);
	}

	public Serializable getObject() throws JMSException {
		if (m_objectMsg != null)
			return m_objectMsg.getObject();
		else
			return null;
	}

	/**
	 * Example: local names a and b with wrapped names b and c yield a and b in map order, then c;
	 * the contains check drops the duplicate b.
	 */
	public Enumeration<String> getPropertyNames() throws JMSException {
		Vector<String> v = new Vector<String>(m_info.m_properties.keySet());
		Enumeration<?> e = msg.getPropertyNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			if (!v.contains(name))
				v.add(name);
		}
		return v.elements();
	}

	/**
	 * An overlay entry answers true even if the wrapped message lacks the name.
	 */
	public boolean propertyExists(String name) throws JMSException {
		if (m_info.m_properties.containsKey(name))
			return true;
		else
			return msg.propertyExists(name);
	}

	/**
	 * Reads the overlay value when the name is set locally, casting it as SimpleMessageInfo does;
	 * otherwise the wrapped message's own conversion rules apply.
	 */
	public boolean getBooleanProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getBooleanProperty(name);
		else
			return ((Boolean) m_info.m_properties.get(name)).booleanValue();
	}

	public byte getByteProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getByteProperty(name);
		else
			return ((Byte) m_info.m_properties.get(name)).byteValue();
	}

	public double getDoubleProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getDoubleProperty(name);
		else
			return ((Double) m_info.m_properties.get(name)).doubleValue();
	}

	public float getFloatProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getFloatProperty(name);
		else
			return ((Float) m_info.m_properties.get(name)).floatValue();
	}

	public int getIntProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getIntProperty(name);
		else
			return ((Integer) m_info.m_properties.get(name)).intValue();
	}

	public long getLongProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getLongProperty(name);
		else
			return ((Long) m_info.m_properties.get(name)).longValue();
	}

	public Object getObjectProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getObjectProperty(name);
		else
			return m_info.m_properties.get(name);
	}

	public short getShortProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getShortProperty(name);
		else
			return ((Short) m_info.m_properties.get(name)).shortValue();
	}

	/**
	 * The overlay branch uses toString, so a locally set number reads back as its decimal text.
	 */
	public String getStringProperty(String name) throws JMSException {
		if (!m_info.propertyExists(name))
			return msg.getStringProperty(name);
		else
			return m_info.m_properties.get(name).toString();
	}

	/**
	 * Setters write only to the overlay, so a later put under the same name replaces the earlier
	 * value of any type, and the wrapped message keeps its original property.
	 */
	public void setBooleanProperty(String name, boolean flag) throws JMSException {
		m_info.m_properties.put(name, new Boolean(flag));
	}

	public void setByteProperty(String name, byte value) throws JMSException {
		m_info.m_properties.put(name, new Byte(value));
	}

	public void setDoubleProperty(String name, double value) throws JMSException {
		m_info.m_properties.put(name, new Double(value));
	}

	public void setFloatProperty(String name, float value) throws JMSException {
		m_info.m_properties.put(name, new Float(value));
	}

	public void setIntProperty(String name, int value) throws JMSException {
		m_info.m_properties.put(name, new Integer(value));
	}

	public void setLongProperty(String name, long value) throws JMSException {
		m_info.m_properties.put(name, new Long(value));
	}

	public void setObjectProperty(String name, Object value) throws JMSException {
		m_info.m_properties.put(name, value);
	}

	public void setShortProperty(String name, short value) throws JMSException {
		m_info.m_properties.put(name, new Short(value));
	}

	public void setStringProperty(String name, String value) throws JMSException {
		m_info.m_properties.put(name, value);
	}

}
