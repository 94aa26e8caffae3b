/*
 * Implements the JMS Message interface as a plain serializable object held in memory, with no
 * broker behind it. Properties live in a HashMap keyed by name and are stored as the boxed value;
 * typed getters cast that value back, so no JMS type conversion takes place. Only the message ID
 * header is stored; other header getters return fixed defaults and their setters discard the
 * value. acknowledge and clearBody do nothing here, leaving body handling to subclasses.
 */
package com.talrero.rtl.msg.jms.message;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

public class SimpleMessageInfo implements Message, Serializable {
	private static final long serialVersionUID = -7539113326307657568L;
	/**
	 * Package-visible so subclasses and WriteableMessage read and write it directly.
	 */
	HashMap<String, Object> m_properties = new HashMap<String, Object>();
	/**
	 * The only header kept; set through setJMSMessageID.
	 */
	String msgID = null;

	public void acknowledge() throws JMSException {
	}

	public void clearBody() throws JMSException {
	}

	public void clearProperties() throws JMSException {
		m_properties.clear();
	}

	/**
	 * Throws NullPointerException for a missing name and ClassCastException when the stored type
	 * differs; for example, a value set with setIntProperty read back here fails the cast to
	 * Boolean.
	 */
	public boolean getBooleanProperty(String name) throws JMSException {
		return ((Boolean) m_properties.get(name)).booleanValue();
	}

	public byte getByteProperty(String name) throws JMSException {
		return ((Byte) m_properties.get(name)).byteValue();
	}

	public double getDoubleProperty(String name) throws JMSException {
		return ((Double) m_properties.get(name)).doubleValue();
	}

	public float getFloatProperty(String name) throws JMSException {
		return ((Float) m_properties.get(name)).floatValue();
	}

	public int getIntProperty(String name) throws JMSException {
		return ((Integer) m_properties.get(name)).intValue();
	}

	/**
	 * From here on the header getters return constants, except getJMSMessageID.
	 */
	public String getJMSCorrelationID() throws JMSException {
		return null;
	}

	public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
		return null;
	}

	public int getJMSDeliveryMode() throws JMSException {
		// Reports persistent delivery regardless of any value passed to setJMSDeliveryMode.
		return javax.jms.DeliveryMode.PERSISTENT;
	}

	public Destination getJMSDestination() throws JMSException {
		return null;
	}

	public long getJMSExpiration() throws JMSException {
		// Zero is returned for expiration and, further down, for the timestamp.
		return 0;
	}

	public String getJMSMessageID() throws JMSException {
		return msgID;
	}

	public int getJMSPriority() throws JMSException {
		return javax.jms.Message.DEFAULT_PRIORITY;
	}

	public boolean getJMSRedelivered() throws JMSException {
		return false;
	}

	public Destination getJMSReplyTo() throws JMSException {
		return null;
	}

	public long getJMSTimestamp() throws JMSException {
		return 0;
	}

	public String getJMSType() throws JMSException {
		return null;
	}

	public long getLongProperty(String name) throws JMSException {
		return ((Long) m_properties.get(name)).longValue();
	}

	public Object getObjectProperty(String name) throws JMSException {
		return m_properties.get(name);
	}

	/**
	 * Copies the key set into a Vector because JMS hands back an Enumeration; later changes to the
	 * map do not affect an enumeration already returned.
	 */
	public Enumeration<String> getPropertyNames() throws JMSException {
		Vector<String> v = new Vector<String>(m_properties.keySet());
		return v.elements();
	}

	public short getShortProperty(String name) throws JMSException {
		return ((Short) m_properties.get(name)).shortValue();
	}

	public String getStringProperty(String name) throws JMSException {
		// Uses toString, so any stored type reads as a string, such as an int property 5 giving
		// "5"; a missing name throws NullPointerException.
		return m_properties.get(name).toString();
	}

	public boolean propertyExists(String name) throws JMSException {
		return m_properties.containsKey(name);
	}

	public void setBooleanProperty(String name, boolean flag) throws JMSException {
		m_properties.put(name, new Boolean(flag));
	}

	public void setByteProperty(String name, byte value) throws JMSException {
		m_properties.put(name, new Byte(value));
	}

	public void setDoubleProperty(String name, double value) throws JMSException {
		m_properties.put(name, new Double(value));
	}

	public void setFloatProperty(String name, float value) throws JMSException {
		m_properties.put(name, new Float(value));
	}

	public void setIntProperty(String name, int value) throws JMSException {
		m_properties.put(name, new Integer(value));
	}

	/**
	 * Header setters other than setJMSMessageID ignore their argument.
	 */
	public void setJMSCorrelationID(String id) throws JMSException {
	}

	public void setJMSCorrelationIDAsBytes(byte[] bytes) throws JMSException {
	}

	public void setJMSDeliveryMode(int mode) throws JMSException {
	}

	public void setJMSDestination(Destination destination) throws JMSException {
	}

	public void setJMSExpiration(long expiration) throws JMSException {
	}

	public void setJMSMessageID(String id) throws JMSException {
		msgID = id;
	}

	public void setJMSPriority(int priority) throws JMSException {
	}

	public void setJMSRedelivered(boolean flag) throws JMSException {
	}

	public void setJMSReplyTo(Destination destination) throws JMSException {
	}

	public void setJMSTimestamp(long timestamp) throws JMSException {
	}

	public void setJMSType(String type) throws JMSException {
	}

	public void setLongProperty(String name, long value) throws JMSException {
		m_properties.put(name, new Long(value));
	}

	/**
	 * Stores the value as given, with no check that it is a primitive wrapper or String.
	 */
	public void setObjectProperty(String name, Object value) throws JMSException {
		m_properties.put(name, value);
	}

	public void setShortProperty(String name, short value) throws JMSException {
		m_properties.put(name, new Short(value));
	}

	public void setStringProperty(String name, String value) throws JMSException {
		m_properties.put(name, value);
	}
}
