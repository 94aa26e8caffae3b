/*
 * Holds a JMS message's headers and properties in plain fields so the whole object can be
 * serialized and stored as bytes. The session constructor stamps the creation time, builds a
 * random message ID and copies the sending connection's client ID, which the dispatcher compares
 * with its own to apply noLocal. Properties go into a Hashtable created on first write, and each
 * typed getter casts the value from getObjectProperty. The session and event ID are transient, so
 * a message loaded from stored bytes has a null session and an event ID of 0 until setEventID is
 * called.
 */
package com.talrero.portal.jms.db.impl;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Serializable JMS message whose header fields and properties are stored in fields; several
 * headers are fixed or ignored.
 */
public class JMSMessage implements Message, Serializable {
    /**
     * A fixed serialVersionUID lets bytes stored earlier still load after compatible class
     * changes; altering it makes stored messages fail to load.
     */
    private static final long serialVersionUID = -8533807132232181224L;
    
    /**
     * Stays 0 unless set; the setter does not check the JMS range of 0 to 9.
     */
    int m_jmsPriority;
    
    String m_jmsType;
    
    long m_jmsTimestamp;
    
    long m_jmsExpiration;
    
    String m_jmsMessageID;
    
    String m_jmsCorrelationID;
    
    byte[] m_jmsCorrelationIDBytes;
    
    /**
     * Null until the first property write, so every read path checks for null. Hashtable rejects
     * null keys and values.
     */
    Hashtable<String,Object> m_properties;
    
    /**
     * Transient, so the session is null after the message is loaded from stored bytes.
     */
    transient JMSSession m_session;
    
    /**
     * Copied from the sending connection so receivers can tell their own messages apart for
     * noLocal.
     */
    String m_clientID;
    
    /**
     * Transient: the event ID is set after loading and is not kept in the stored form.
     */
    transient int m_eventID;

    /**
     * No-argument constructor leaves timestamp, ID and client ID unset.
     */
    public JMSMessage() {
    }

    /**
     * Needs a non-null session with a connection, since the client ID is read through it; a null
     * session throws NullPointerException.
     */
    public JMSMessage( JMSSession session ) {
        m_jmsTimestamp = System.currentTimeMillis();
        // The ID is a random non-negative long joined to the creation time, for example
        // "123456789:1700000000000".
        m_jmsMessageID = ((long) (new SecureRandom().nextDouble() * Long.MAX_VALUE)) + ":" + m_jmsTimestamp;
        // Kept only in memory; lost when the message is stored and loaded again.
        m_session = session;
        m_clientID = session.m_connection.m_clientID;
    }

    @Override
    public void acknowledge() throws JMSException {
    }

    @Override
    public void clearBody() throws JMSException {
    }

    @Override
    public void clearProperties() throws JMSException {
        // With no table yet there is nothing to clear, and no table is created.
        if( m_properties != null )
            m_properties.clear();
    }

    /**
     * Typed getters return false or zero for a missing property; a property of another type throws
     * ClassCastException.
     */
    @Override
    public boolean getBooleanProperty(String name) throws JMSException {
        Boolean b = (Boolean) getObjectProperty(name);
        return (b != null ? b.booleanValue() : false );
    }

    @Override
    public byte getByteProperty(String name) throws JMSException {
        Byte b = (Byte) getObjectProperty(name);
        return (b != null ? b.byteValue() : (byte) 0 );
    }

    @Override
    public double getDoubleProperty(String name) throws JMSException {
        Double d = (Double) getObjectProperty(name);
        return (d != null ? d.doubleValue() : (double) 0 );
    }

    @Override
    public float getFloatProperty(String name) throws JMSException {
        Float f = (Float) getObjectProperty(name);
        return (f != null ? f.floatValue() : (float) 0 );
    }

    @Override
    public int getIntProperty(String name) throws JMSException {
        Integer i = (Integer) getObjectProperty(name);
        return (i != null ? i.intValue() : 0 );
    }

    @Override
    public String getJMSCorrelationID() throws JMSException {
        // The string and byte forms of the correlation ID are separate fields; setting one does
        // not change the other.
        return m_jmsCorrelationID;
    }

    @Override
    public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
        // Returns the stored array itself, so the clone made on set is the only copy.
        return m_jmsCorrelationIDBytes;
    }

    @Override
    public int getJMSDeliveryMode() throws JMSException {
        // Always reported as persistent; the matching setter ignores its value.
        return DeliveryMode.PERSISTENT;
    }

    @Override
    public Destination getJMSDestination() throws JMSException {
        // No destination is stored; setJMSDestination ignores its value, so this is always null.
        return null;
    }

    @Override
    public long getJMSExpiration() throws JMSException {
        return m_jmsExpiration;
    }

    @Override
    public String getJMSMessageID() throws JMSException {
        return m_jmsMessageID;
    }

    @Override
    public int getJMSPriority() throws JMSException {
        return m_jmsPriority;
    }

    @Override
    public boolean getJMSRedelivered() throws JMSException {
        // Redelivery is not tracked, and the matching setter ignores its value.
        return false;
    }

    @Override
    public Destination getJMSReplyTo() throws JMSException {
        // Reply-to is not stored, and setJMSReplyTo ignores its value.
        return null;
    }

    @Override
    public long getJMSTimestamp() throws JMSException {
        return m_jmsTimestamp;
    }

    @Override
    public String getJMSType() throws JMSException {
        return m_jmsType;
    }

    @Override
    public long getLongProperty(String name) throws JMSException {
        Long l = (Long) getObjectProperty(name);
        return (l != null ? l.longValue() : (long) 0 );
    }

    @Override
    public Object getObjectProperty(String name) throws JMSException {
        // Null both when no property has been set and when the name is absent.
        return (m_properties == null ? null : m_properties.get(name));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enumeration<String> getPropertyNames() throws JMSException {
        // Properties are created lazily, so with none set an empty enumeration is returned.
        return (Enumeration<String>) (m_properties != null ? m_properties.keys() : Collections.emptyEnumeration());
    }
    
    @Override
    public short getShortProperty(String name) throws JMSException {
        Short s = (Short) getObjectProperty(name);
        return (s != null ? s.shortValue() : (short) 0 );
    }
    
    @Override
    public String getStringProperty(String name) throws JMSException {
        // A non-string value under this name throws ClassCastException.
        return (String) getObjectProperty(name);
    }

    @Override
    public boolean propertyExists(String name) throws JMSException {
        // False when the table has not been created yet.
        return (m_properties != null && m_properties.containsKey(name));
    }

    @Override
    public void setBooleanProperty(String name, boolean value) throws JMSException {
        getProperties().put(name, Boolean.valueOf(value));
    }

    @Override
    public void setByteProperty(String name, byte value) throws JMSException {
        // Each setter boxes to one exact wrapper type and each getter casts to one, so
        // setIntProperty("n", 5) followed by getLongProperty("n") throws ClassCastException
        // instead of widening.
        getProperties().put(name, new Byte(value));
    }

    @Override
    public void setDoubleProperty(String name, double value) throws JMSException {
        getProperties().put(name, new Double(value));
    }

    @Override
    public void setFloatProperty(String name, float value) throws JMSException {
        getProperties().put(name, new Float(value));
    }

    @Override
    public void setIntProperty(String name, int value) throws JMSException {
        getProperties().put(name, new Integer(value));
    }

    @Override
    public void setJMSCorrelationID(String value) throws JMSException {
        m_jmsCorrelationID = value;
    }

    @Override
    public void setJMSCorrelationIDAsBytes(byte[] value) throws JMSException {
        // The bytes are cloned so later changes to the caller's array do not alter the message; a
        // null value throws.
        m_jmsCorrelationIDBytes = value.clone();
    }

    /**
     * Ignored; getJMSDeliveryMode always reports persistent.
     */
    @Override
    public void setJMSDeliveryMode(int value) throws JMSException {
    }

    /**
     * Ignored; getJMSDestination always returns null.
     */
    @Override
    public void setJMSDestination(Destination value) throws JMSException {
    }

    /**
     * Stored only; this class never checks expiry against the clock.
     */
    @Override
    public void setJMSExpiration(long value) throws JMSException {
        m_jmsExpiration = value;
    }

    @Override
    public void setJMSMessageID(String value) throws JMSException {
        // Replaces the random ID built by the session constructor.
        m_jmsMessageID = value;
    }

    @Override
    public void setJMSPriority(int priority) throws JMSException {
        m_jmsPriority = priority;
    }

    /**
     * Ignored; getJMSRedelivered always returns false.
     */
    @Override
    public void setJMSRedelivered(boolean redelivered) throws JMSException {
    }

    /**
     * Ignored; getJMSReplyTo always returns null.
     */
    @Override
    public void setJMSReplyTo(Destination destination) throws JMSException {
    }

    @Override
    public void setJMSTimestamp(long timestamp) throws JMSException {
        // Changes only the timestamp; a message ID built in the constructor keeps the original
        // creation time in its suffix.
        m_jmsTimestamp = timestamp;
    }

    @Override
    public void setJMSType(String value) throws JMSException {
        m_jmsType = value;
    }

    @Override
    public void setLongProperty(String name, long value) throws JMSException {
        getProperties().put(name, new Long(value));
    }

    @Override
    public void setObjectProperty(String name, Object value) throws JMSException {
        // Stored as given without type checks; a null value throws NullPointerException from the
        // Hashtable.
        getProperties().put(name, value);
    }

    @Override
    public void setShortProperty(String name, short value) throws JMSException {
        getProperties().put(name, new Short(value));
    }

    @Override
    public void setStringProperty(String name, String value) throws JMSException {
        // A null string value also throws, because the Hashtable rejects it.
        getProperties().put(name, value);
    }

    /**
     * Creates the property table on first write so messages without properties carry no table.
     */
    private Map<String,Object> getProperties() {
        if (m_properties == null) {
            m_properties = new Hashtable<String,Object>();
        }

        return m_properties;
    }

    public int getEventID() {
        // 0 until setEventID is called; since the field is transient, a freshly loaded message
        // also reports 0.
        return m_eventID;
    }

    public void setEventID(int eventid) {
        m_eventID = eventid;
    }
}
