package com.talrero.rtl.msg.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.TopicConnection;
import javax.naming.NamingException;

/**
 * Jms provider interface
 *
 */
public interface IJMSProvider
{
    /** JMS feature (as defined by javax.jms.ConnectionMetaData) - get exception listener on connection object    */
	public final static int JMS_FEATURE_CONNECTION_EXCEPTION = 1;
    /** JMS feature (as defined by javax.jms.ConnectionMetaData) - get meta data from connection object            */
    public final static int JMS_FEATURE_CONNECTION_METADATA = 2;
    /** JMS feature (as defined by javax.jms.Topic) - setNoLocal on topic session                                                    */
    public final static int JMS_FEATURE_TOPIC_NOLOCAL = 3;
    /** JMS feature (as defined by javax.jms.Connection) - close on connection object                   */
    public final static int JMS_FEATURE_CONNECTION_CLOSE = 4;
    /** Special property to get a client id assigned to the configuration. */
    public final static String JMS_CLIENT_ID_PROPERTY = "com.talrero.jms.clientId";

    /** add listener for connection events*/
    @Deprecated
	void add(IJMSConnectionEvent listener, boolean asynchronous);
    /**remove listener for connection events*/
    @Deprecated
	void remove(IJMSConnectionEvent listener);
    /**
	 * Get JMS destination (queue or topic) based on given channel name.
	 * @param channel destination (queue|topic)
	 * @return JMS queue or topic object
	 */
	Destination getDestination(String channel) throws JMSException, NamingException;
	/**
	 * Get QueueConnection created for the jms provider.
	 */
    QueueConnection getQueueConnection() throws JMSException; 
    /**
	 * Get TopicConnection created for the jms provider.
	 */
    TopicConnection getTopicConnection() throws JMSException;
    /**
	 * check whether the driver currently has its connected status set to true
	 * @return status of the connector
	 */
	boolean isConnected();
    /**
     * @return address of the connected endpoint
     */
    public String getEndpointAddress();
    /**
     * @return queue provider information
     */
    public String getQueueProviderInfo();
    /**
     * @return topic provider information
     */
    public String getTopicProviderInfo();
    /**
     * @return whether the requested JMS feature is supported (one of the JMS_FEATURE_* constants)
     */
    public boolean isFeatureSupported(int feature);
    
}
