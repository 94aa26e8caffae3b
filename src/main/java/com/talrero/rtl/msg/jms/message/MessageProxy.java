/*
 * Wraps another JMS Message and forwards each Message method to it unchanged, so subclasses
 * override only the calls they want to change. The wrapped message sits in a protected field that
 * subclasses read directly and that setMessage can replace after construction. When the wrapped
 * message is itself a MessageProxy, setMessage walks the chain to the innermost message, logs the
 * class names along the way and dumps the current stack, but still keeps the outer proxy as its
 * target. peelOffProxy gives callers the innermost non-proxy message instead.
 */
package com.talrero.rtl.msg.jms.message;

import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageProxy implements Message {
	/**
	 * Named after the runtime class, so warnings raised for a subclass are logged under the
	 * subclass name.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Target of every forwarded call; subclasses read it directly, and it must be non-null before
	 * any forwarded method runs.
	 */
	protected Message msg;

	public MessageProxy(Message msg) {
		setMessage(msg);
	}

	/**
	 * Stores the target first, then reuses the parameter as a cursor to walk any nested chain, so
	 * the field keeps the immediate wrapper, not the innermost message.
	 */
	public void setMessage(Message msg) {
		this.msg = msg;
		if (msg instanceof MessageProxy) {
			StringBuffer trace_back = new StringBuffer();
			// Example: a proxy around a proxy around a plain message appends the two proxy class
			// names inside the loop and the plain class after it, giving three arrows in the
			// trace.
			while (msg instanceof MessageProxy) {
				trace_back.append("-->").append(msg.getClass().getName());
				// Uses the overridable getMessage, so a subclass that returns its own field
				// decides the next hop.
				msg = ((MessageProxy) msg).getMessage();
			}
			trace_back.append("-->").append(msg.getClass().getName());
			logger.warn("MessageProxy: proxy on proxy: " + trace_back);
			// Prints the current stack to standard error so the code that built the nested proxy
			// can be found.
			Thread.dumpStack();
		}
	}

	public Message getMessage() {
		return msg;
	}

	/**
	 * Returns the innermost non-proxy message, or null for null input; a message that is not a
	 * proxy comes back unchanged.
	 */
	public static Message peelOffProxy(Message msg) {
		while (msg != null && msg instanceof MessageProxy)
			msg = ((MessageProxy) msg).getMessage();
		return msg;
	}

	/**
	 * This and each method below forward to msg with no local state or checks, so any JMSException
	 * from the wrapped message reaches the caller as is.
	 */
	public void acknowledge() throws JMSException {
		msg.acknowledge();
	}

	public void clearBody() throws JMSException {
		msg.clearBody();
	}

	public void clearProperties() throws JMSException {
		msg.clearProperties();
	}

	public boolean getBooleanProperty(String name) throws JMSException {
		return msg.getBooleanProperty(name);
	}

	public byte getByteProperty(String name) throws JMSException {
		return msg.getByteProperty(name);
	}

	public double getDoubleProperty(String name) throws JMSException {
		return msg.getDoubleProperty(name);
	}

	public float getFloatProperty(String name) throws JMSException {
		return msg.getFloatProperty(name);
	}

	public int getIntProperty(String name) throws JMSException {
		return msg.getIntProperty(name);
	}

	public String getJMSCorrelationID() throws JMSException {
		return msg.getJMSCorrelationID();
	}

	public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
		return msg.getJMSCorrelationIDAsBytes();
	}

	public int getJMSDeliveryMode() throws JMSException {
		return msg.getJMSDeliveryMode();
	}

	public Destination getJMSDestination() throws JMSException {
		return msg.getJMSDestination();
	}

	public long getJMSExpiration() throws JMSException {
		return msg.getJMSExpiration();
	}

	public String getJMSMessageID() throws JMSException {
		return msg.getJMSMessageID();
	}

	public int getJMSPriority() throws JMSException {
		return msg.getJMSPriority();
	}

	public boolean getJMSRedelivered() throws JMSException {
		return msg.getJMSRedelivered();
	}

	public Destination getJMSReplyTo() throws JMSException {
		return msg.getJMSReplyTo();
	}

	public long getJMSTimestamp() throws JMSException {
		return msg.getJMSTimestamp();
	}

	public String getJMSType() throws JMSException {
		return msg.getJMSType();
	}

	public long getLongProperty(String name) throws JMSException {
		return msg.getLongProperty(name);
	}

	public Object getObjectProperty(String name) throws JMSException {
		return msg.getObjectProperty(name);
	}

	public Enumeration<?> getPropertyNames() throws JMSException {
		return msg.getPropertyNames();
	}

	public short getShortProperty(String name) throws JMSException {
		return msg.getShortProperty(name);
	}

	public String getStringProperty(String name) throws JMSException {
		return msg.getStringProperty(name);
	}

	public boolean propertyExists(String name) throws JMSException {
		return msg.propertyExists(name);
	}

	public void setBooleanProperty(String name, boolean flag) throws JMSException {
		msg.setBooleanProperty(name, flag);
	}

	public void setByteProperty(String name, byte value) throws JMSException {
		msg.setByteProperty(name, value);
	}

	public void setDoubleProperty(String name, double value) throws JMSException {
		msg.setDoubleProperty(name, value);
	}

	public void setFloatProperty(String name, float value) throws JMSException {
		msg.setFloatProperty(name, value);
	}

	public void setIntProperty(String name, int value) throws JMSException {
		msg.setIntProperty(name, value);
	}

	public void setJMSCorrelationID(String id) throws JMSException {
		msg.setJMSCorrelationID(id);
	}

	public void setJMSCorrelationIDAsBytes(byte[] bytes) throws JMSException {
		msg.setJMSCorrelationIDAsBytes(bytes);
	}

	public void setJMSDeliveryMode(int mode) throws JMSException {
		msg.setJMSDeliveryMode(mode);
	}

	public void setJMSDestination(Destination destination) throws JMSException {
		msg.setJMSDestination(destination);
	}

	public void setJMSExpiration(long expiration) throws JMSException {
		msg.setJMSExpiration(expiration);
	}

	public void setJMSMessageID(String id) throws JMSException {
		msg.setJMSMessageID(id);
	}

	public void setJMSPriority(int priority) throws JMSException {
		msg.setJMSPriority(priority);
	}

	public void setJMSRedelivered(boolean flag) throws JMSException {
		msg.setJMSRedelivered(flag);
	}

	public void setJMSReplyTo(Destination destination) throws JMSException {
		msg.setJMSReplyTo(destination);
	}

	public void setJMSTimestamp(long timestamp) throws JMSException {
		msg.setJMSTimestamp(timestamp);
	}

	public void setJMSType(String type) throws JMSException {
		msg.setJMSType(type);
	}

	public void setLongProperty(String name, long value) throws JMSException {
		msg.setLongProperty(name, value);
	}

	public void setObjectProperty(String name, Object value) throws JMSException {
		msg.setObjectProperty(name, value);
	}

	public void setShortProperty(String name, short value) throws JMSException {
		msg.setShortProperty(name, value);
	}

	public void setStringProperty(String name, String value) throws JMSException {
		msg.setStringProperty(name, value);
	}
}
