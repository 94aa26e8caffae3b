/*
 * Manages one lazily created JMS queue connection and one topic connection, each held in an inner
 * Conn object that also keeps the factory name, credentials and started flag. Callers set a
 * factory with the setQueue/TopicConnectionFactory methods, then getQueueConnection or
 * getTopicConnection build the connection on first use, start delivery, register the Conn as
 * exception listener when feature 1 is supported, and report it through onConnect and onReconnect.
 * When the connection fails while started, onException closes the Conn and calls onDisconnect.
 * Each Conn's fields are guarded by that Conn's own monitor, which the outer methods also lock on.
 */
package com.talrero.rtl.msg.jms;

import com.talrero.portal.system.init.InitializationException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JMSStdConnProvider extends JMSProvider {

    protected JMSStdConnProvider() throws InitializationException {
	}
    protected abstract class Conn implements ExceptionListener {
        protected String       m_factoryName  = null;
        protected String       m_user         = null;
        protected String       m_password     = null;
        /**
         * Set by getConnection and cleared by close, so null means the next getConnection call
         * will build a new connection.
         */
        protected Connection   m_connection   = null;
        /**
         * Becomes true only in start, so exceptions that arrive before delivery starts or after
         * close are only ignored, not acted on.
         */
        protected boolean      m_started      = false;
        
        
        public void onException(JMSException ex)  {
            if ( m_started ) {
                logger.warn("JMSStdConnProvider.Conn.onException(), connection exception: " + ex.getMessage(), ex);                
                // hasConnectionLost returns true unless a subclass overrides it, so by default
                // every exception on a started connection leads to close and onDisconnected.
                if ( hasConnectionLost(ex) ) {
                    close();
                    onDisconnected();
                }
            }
        }
        
        /**
         * Closes a connection on a schService thread, so close() returns without waiting on the
         * provider's close call.
         */
        private class CloseConnAsync implements Runnable {
        	private Connection conn = null;
        	public CloseConnAsync(Connection m_connection) {
				this.conn = m_connection;
			}
        	
			@Override
			public void run() {
				try {
					// The listener is removed before closing, so any exception raised by the close
					// itself is not passed to this Conn's onException.
					conn.setExceptionListener(null);
	            } catch (Exception ex) {
	                m_logger.warn("topic connection closed",ex); 
	            }
	            try {
	            	conn.close();
	            } catch (Exception ex) {
	                m_logger.warn("topic connection closed",ex); 
	            }
	            conn = null;
				
			}
        	
        }
        synchronized void close()  {
        	
            // Without feature 4 the old connection is not closed here; only the reference is
            // dropped below.
            if ( m_connection != null && isFeatureSupported(4) ) {
                schService.schedule(new CloseConnAsync(m_connection),0,TimeUnit.MILLISECONDS);
            }        		
            // Clearing the field makes the next getConnection call build a fresh connection, even
            // while the old one is still closing on the pool thread.
            m_connection = null;
            m_started = false;
        }
        void onDisconnected() {
            // Passes true for a queue Conn and false for a topic Conn, so onDisconnect can tell
            // the two apart.
            onDisconnect(this instanceof QueueConn);
        }
    }

    public class QueueConn extends Conn {
    	protected QueueConn() {
    		super();
    	}
        protected synchronized QueueConnection getConnection() throws JMSException {
            if ( m_connection == null ) {
                if ( m_factoryName == null)
                    throw new JMSException("JMSStdConnProvider.getQueueConnection(), no connection factory name");
                // A lookup that returns null is reported as a JMSException here, unlike the topic
                // version, which returns null.
                QueueConnectionFactory f = (QueueConnectionFactory)lookupObject(m_factoryName);
                if ( f == null )
                    throw new JMSException(String.format("Could not find connection factory %s", m_factoryName));
                try {
                    if ( m_user != null )
                        m_connection = f.createQueueConnection(m_user, m_password);
                    else
                        m_connection = f.createQueueConnection();
                    // Reset before start so the new connection is started even if the previous one
                    // had been started.
                    m_started = false;
                    start(m_messageDeliveryEnabled);
                    if ( isFeatureSupported(1) )
                        m_connection.setExceptionListener(this);
                    
                    onConnect("queue",m_connection);
                } catch (Exception e) {
                    m_logger.warn("failed while creating queue connection for:"+m_factoryName,e);
                    // The field is cleared before the failed connection is closed, so the next
                    // call retries even if the close throws.
                    Connection failed = m_connection;
                    m_connection = null;
                    if ( failed != null )
                        failed.close();
                }
            }
            return (QueueConnection)m_connection;
        }
        protected  synchronized void start(boolean enable) throws JMSException {
            // Does nothing on repeated calls, when there is no connection, or when enable is
            // false, so it is safe to call again once delivery is enabled.
            if ( m_connection != null && ! m_started && enable ) {
                m_connection.start();
                m_started = true;
                logger.debug("message delivery started for queues");
            }
        } 
    }
    
    public class TopicConn extends Conn {
    	protected TopicConn() {
    		super();
    	}
    	
        protected synchronized TopicConnection getConnection() throws JMSException {
            if ( m_connection == null) {
                if ( m_factoryName == null)
                    throw new JMSException("JMSStdConnProvider.getTopicConnection(), no connection factory name");
                TopicConnectionFactory f = (TopicConnectionFactory)lookupObject(m_factoryName);
                // When the factory lookup returns null, no exception is thrown and the method
                // returns null.
                if ( f != null ) {
                    try {
                        if ( m_user != null )
                            m_connection = f.createTopicConnection(m_user, m_password);
                        else
                            m_connection = f.createTopicConnection();
                        // When the provider assigns a client ID that starts with "nhp", it is
                        // replaced by the com.talrero.jms.clientId system property, if that
                        // property is set.
                        if(m_connection.getClientID() != null && (m_connection.getClientID().startsWith("nhp")))
                        {
                        	String newClientID = System.getProperty("com.talrero.jms.clientId");
                	        if (newClientID != null)
                	            m_connection.setClientID(newClientID);
                        	    	         	        
                        }
                        m_started = false;
                        start(m_messageDeliveryEnabled);
                        if ( isFeatureSupported(1) )
                            m_connection.setExceptionListener(this);
                        onConnect("topic",m_connection);
                    } catch (Exception e) {
                        m_logger.warn("failed while creating topic connection for:"+m_factoryName,e);
                        Connection failed = m_connection;
                        m_connection = null;
                        if ( failed != null )
                            failed.close();
                    }
                } 
            }
            return (TopicConnection)m_connection;
        }
        
        protected  synchronized void start(boolean enable) throws JMSException {
            if ( m_connection != null && ! m_started && enable ) {
                m_connection.start();
                m_started = true;
                logger.debug("message delivery started for topics");
            }
        } 
        
    }

    protected QueueConn m_queueConnection = new QueueConn();
    protected TopicConn m_topicConnection = new TopicConn();
    
    public QueueConnection getQueueConnection() throws JMSException {
        boolean had_connection;
        QueueConnection conn;
        // Locks the same monitor as the synchronized getConnection, so the had_connection check
        // and the connection build happen as one step.
        synchronized ( m_queueConnection ) {
            had_connection = m_queueConnection.m_connection != null;
            conn = m_queueConnection.getConnection();
        }
        // onReconnect runs outside the lock, and only when this call built a new connection. For
        // example, the first call after onException cleared the field sees had_connection false
        // and a non-null result, so it fires onReconnect(true). A failed build returns null and
        // does not fire it.
        if ( !had_connection && conn != null ) {
            onReconnect(true);
        }
        return conn;
    }

    public TopicConnection getTopicConnection() throws JMSException {
        boolean had_connection;
        TopicConnection conn;
        synchronized ( m_topicConnection ) {
            had_connection = m_topicConnection.m_connection != null;
            conn = m_topicConnection.getConnection();
        }
        if ( !had_connection && conn != null ) {
            onReconnect(false);
        }
        return conn;
    }
    

    /**
     * Closes both Conns and drops them, so they are not available afterwards.
     */
    protected void stopConnections() {
        if ( m_queueConnection != null ) {
            m_queueConnection.close();
            m_queueConnection = null;
        }
        if ( m_topicConnection != null ) {
            m_topicConnection.close();
            m_topicConnection = null;
        }
    }
    
    protected void setQueueConnectionFactory(String factoryName)  {
        setQueueConnectionFactory(factoryName,null,null);
    }
    
    protected void setTopicConnectionFactory(String factoryName) {
        setTopicConnectionFactory(factoryName,null,null);
    }
    
    /**
     * Takes effect on the next connection build, because an existing connection is kept until it
     * is closed.
     */
    protected void setQueueConnectionFactory(String factoryName, String user, String password) {
        synchronized ( m_queueConnection ) {
            m_queueConnection.m_factoryName = factoryName;
            m_queueConnection.m_user = user;
            m_queueConnection.m_password = password;
        }
    }

    protected void setTopicConnectionFactory(String factoryName, String user, String password) {
        synchronized ( m_topicConnection) {
            m_topicConnection.m_factoryName = factoryName;
            m_topicConnection.m_user = user;
            m_topicConnection.m_password = password;
        }
    }
    
    private Logger          m_logger = LoggerFactory.getLogger(getClass());
    /**
     * Two threads run the scheduled CloseConnAsync tasks, so a slow close does not block the
     * caller of close().
     */
    private ScheduledExecutorService schService = Executors.newScheduledThreadPool(2);

    /**
     * Subclasses can override this to treat some exceptions as non-fatal, so that onException only
     * logs them.
     */
    protected boolean hasConnectionLost(JMSException exception) {
        return true;
    }
}
