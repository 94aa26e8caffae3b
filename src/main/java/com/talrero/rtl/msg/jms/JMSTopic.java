package com.talrero.rtl.msg.jms;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalRuntimeException;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Iterator;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicRequestor;
import javax.jms.TopicSession;

public class JMSTopic extends JMSDestination {
	// Interested in the originating host of the message
	public static final String ORIGINATING_HOST = "_hostname";

	/**
	 * Lazily opened session and publisher shared by the publish, request and message-creation
	 * methods; callers synchronize on this object.
	 */
	protected class Producer { // Represents a message producer for the topic
		TopicSession m_session;
		TopicPublisher m_msgProducer;

		public void finalize() {
			close();
		}

		 /**
		  * Opens nothing when a session already exists, so repeated calls are cheap; both fields
		  * are set together.
		  */
		 void open() throws JMSException { // Opens the producer
			if (m_session == null) {
				m_session = createTopicSession();
				try {
					m_msgProducer = m_session.createPublisher(m_destination);
					if (m_msgProducer != null)
						m_msgProducer.setDeliveryMode(m_presistent ? DeliveryMode.PERSISTENT
								: DeliveryMode.NON_PERSISTENT);
				} catch (JMSException e) {
					close();
					throw e;
				}
			}
		}

		 /**
		  * Close errors are ignored, and both fields are cleared so the next open makes a new
		  * session.
		  */
		 void close() {
			if (m_session != null) {
				try {
					m_session.close();
				} catch (Exception e) {
				}
			}
			m_session = null;
			m_msgProducer = null;
		}
	}

	private Topic m_destination;
	private Producer m_producer = new Producer();
	private boolean m_nolocal = false;
	private boolean m_presistent = false;

	public static String CONNECTION_FACTORY = "com.talrero.portal.msg.topic.factory";

	/**
	 * Host name stamped on outgoing object messages and used to drop messages that come back to
	 * this host.
	 */
	private static String s_localhostname;
	static {
		try {
			s_localhostname = InetAddress.getLocalHost().getHostName();
		} catch (Exception ex) {
			// When the host lookup fails, an empty name is used instead.
			s_localhostname = "";
		}
	}
	/**
	 * True when no-local is wanted but the provider lacks feature 3, so filtering falls to
	 * processInboundMessage.
	 */
	private boolean m_doLocalFilter = false;

	public JMSTopic(String name) { // Topic constructor with name
		this(name, false, false);
	}

	public JMSTopic(String name, boolean no_local) { // Topic constructor with
														// boolean as
														// parameter
		this(name, no_local, false);
	}

	public JMSTopic(String name, boolean no_local, boolean presistent) {
		super(name);
		m_nolocal = no_local;
		m_presistent = presistent;
		// A topic needs a provider and a resolvable destination; otherwise resources are released
		// and the constructor throws.
		if (m_provider != null) {
			try {
				m_destination = (Topic) m_provider.getDestination(name);
				if (m_nolocal && !m_provider.isFeatureSupported(3))
					m_doLocalFilter = true;
			} catch (Exception ex) {
				close();
				throw new PortalRuntimeException(Rtl.class, "POP.011.0044", new Object[]{name});
			}
		} else {
			close();
			throw new PortalRuntimeException(Rtl.class,  "POP.011.0045", new Object[]{name});
		}
	}

	/**
	 * Ensures that the object closes the resources that had been acquired
	 * before releasing it
	 */
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Closes the resources that had been acquired.
	 */
	public void close() {
		m_producer.close();
		super.close();
	}

	/**
	 * Closes the resources that had been acquired.
	 */
	public synchronized void onDisconnect() {
		if (m_producer != null)
			m_producer.close();
		super.onDisconnect();
	}

	/**
	 * Does specified message processing and then Sends message to the
	 * destination by selected producer.
	 * 
	 * @param msg
	 *            The Message to be sent to the topic
	 * @return Reference to a Message
	 * @throws JMSException
	 *             If an exception happens
	 */

	public Message publish(Message msg) throws JMSException {
		try {
			msg = processOutboundMessage(msg);
			// Holding the producer lock keeps onDisconnect-free callers from sharing the session
			// mid-publish.
			synchronized (m_producer) {
				m_producer.open();
				m_producer.m_msgProducer.publish(msg);
				m_ob_msgs++;
			}
			return msg;
		} catch (JMSException e) {
			throw e;
		}
	}

	/**
	 * Sends message to the specified destination as an override.
	 * 
	 * @param msg
	 *            The message to be sent to the topic
	 * @return Reference to a Message
	 * @throws JMSException
	 *             if an internal exception happens
	 */
	public Message publish(Destination destination, Message msg) throws JMSException {
		try {
			if (!(destination instanceof Topic))
				throw new JMSException("JMSTopic.publish(), destination is not a topic: " + destination.getClass().getName());
			msg = processOutboundMessage(msg);
			synchronized (m_producer) {
				m_producer.open();
				// A short-lived publisher on the shared session sends to the override target, and
				// is counted separately in m_ob_others.
				TopicPublisher publisher = m_producer.m_session.createPublisher((Topic) destination);
				publisher.publish(msg);
				m_ob_others++;
				publisher.close();
			}
			return msg;
		} catch (JMSException e) {
			throw e;
		}
	}

	/**
	 * Requests the message from the topic using Topic Requestor.
	 * 
	 * @param msg
	 *            The message to be sent to the topic
	 * @return Reference to a Message
	 * @throws JMSException
	 *             if an internal exception happens
	 */
	public Message request(Message msg) throws JMSException {
		Message response = null;

		TopicRequestor requestor = null;
		try {
			// Each call uses its own session, which is closed along with the requestor.
			TopicSession sess = createTopicSession();
			requestor = new TopicRequestor(sess, m_destination);
			msg = processOutboundMessage(msg);
			response = requestor.request(msg);
			m_ob_msgs++;
			m_rsp_msgs++;
		} catch (JMSException e) {
			logger.warn("JMSTopic.request() to " + m_destinationName + " failed", e);
			throw e;
		} finally {
			if (requestor != null)
				requestor.close();
		}
		return response;
	}

	/**
	 * Publishes the message with a temporary reply topic. It returns an
	 * iterator to which you can give timeout and number of messages to receive
	 * 
	 * @param msg
	 *            The message to be sent to the topic
	 * @return Iterator over the reply messages
	 * @throws JMSException
	 *             if an internal exception happens
	 */
	public Iterator<Message> request(Message msg, long timeout, int maxMessages) throws JMSException {
		// On success the iterator takes ownership of the temporary session and subscriber; on
		// failure everything is closed and the topic deleted.
		JMSDestinationIterator it = null;
		TopicSession temp_sess = null;
		TemporaryTopic temp_topic = null;
		MessageConsumer temp_recvr = null;
		try {
			temp_sess = createTopicSession();
			temp_topic = temp_sess.createTemporaryTopic();
			temp_recvr = temp_sess.createSubscriber(temp_topic);
			it = new JMSDestinationIterator(temp_sess, temp_recvr, timeout, maxMessages);
			msg = processOutboundMessage(msg);
			msg.setJMSReplyTo(temp_topic);
			// publish counts the message too, so m_ob_msgs goes up by two for each request.
			publish(msg);
			m_ob_msgs++;
			return it;
		} catch (Exception e) {
			try {
				if (it != null)
					it.close();
				if (temp_sess != null)
					temp_sess.close();
				if (temp_topic != null)
					temp_topic.delete();
			} catch (Exception e1) {
			}
			temp_sess = null;
			temp_topic = null;
			temp_recvr = null;
			it = null;
			if (e instanceof JMSException)
				throw (JMSException) e;
			// Non-JMS failures are wrapped so callers only see JMSException, with the cause
			// linked.
			JMSException je = new JMSException("JMSTopic.request(), unexpected exception: " + e.getMessage());
			je.setLinkedException(e);
			throw je;
		}
	}
	/**
	 * Requests the message from the topic. It creates a temporary topic and
	 * temporary subscriber on the underlying topic session (it does not use
	 * requestor)
	 * 
	 * @param msg
	 *            The message to be sent to the topic
	 * @return One-time use message consumer
	 * @throws JMSException
	 *             if an internal exception happens
	 */
	public MessageConsumer requestNoWait(Message msg) throws JMSException {
		MessageConsumer reply = null;
		TemporaryTopic temp_topic = null;
		try {
			synchronized (m_producer) {
				m_producer.open();
				// If the session is somehow null, nothing is sent and null is returned.
				if (m_producer.m_session != null) {
					temp_topic = m_producer.m_session.createTemporaryTopic();
					reply = m_producer.m_session.createSubscriber(temp_topic);
					msg = processOutboundMessage(msg);
					msg.setJMSReplyTo(temp_topic);
					publish(msg);
					m_ob_msgs++;
				}
			}
		} catch (JMSException e) {
			try {
				if (reply != null)
					reply.close();
				if (temp_topic != null)
					temp_topic.delete();
			} catch (Exception e1) {
			}
			throw e;
		}
		return reply;
	}

	/**
	 * Creates a text message for the topic session
	 * 
	 * @param body
	 *            The string to put as the body of the message.
	 * @return a new Message object that contains a text message
	 */
	public Message createTextMessage(String body) throws JMSException {
		synchronized (m_producer) {
			m_producer.open();
			if (body == null)
				return m_producer.m_session.createTextMessage();
			else
				return m_producer.m_session.createTextMessage(body);
		}
	}

	/**
	 * Creates an object message for the topic session
	 * 
	 * @param body
	 *            An obj to put as the body of the message.
	 * @return a new Message object that contains an object message
	 */
	public Message createObjectMessage(Serializable body) throws JMSException {
		synchronized (m_producer) {
			m_producer.open();
			Message result = null;
			if (body == null)
				result = m_producer.m_session.createObjectMessage();
			else
				result = m_producer.m_session.createObjectMessage(body);
			// The origin host is tagged only on object messages; text messages carry none and so
			// are never filtered as local.
			result.setStringProperty(ORIGINATING_HOST, s_localhostname);
			return result;
		}
	}
	
	/* (non-Javadoc)
     * @see com.talrero.rtl.msg.jms.JMSDestination#createMessageConsumer(javax.jms.Session, java.lang.String)
     */
    protected MessageConsumer createMessageConsumer(Session sess, String selector) throws JMSException {
    	TopicSession tsess = (TopicSession) sess;
    	if (selector == null) {
    		// With no selector, a plain subscriber is used unless the broker itself must enforce
    		// no-local; local filtering is then done in processInboundMessage.
    		if(!m_nolocal || m_doLocalFilter)
    			return tsess.createSubscriber(m_destination);
    	}
    	return tsess.createSubscriber(m_destination, selector, m_nolocal);
    }

    @Override
    protected void closeMessageConsumer(Session session, String selector) throws JMSException {
        TopicSession ts = (TopicSession)session;
        // Unsubscribes by the destination name, which this treats as the durable subscription
        // name.
        ts.unsubscribe(m_destinationName);
    }

    @Override
    protected Session createSession() throws JMSException {
        return createTopicSession();
    }
	
    private TopicSession createTopicSession() throws JMSException {
        if (m_provider != null) {
            TopicConnection conn = m_provider.getTopicConnection();
            return conn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
        } else
            throw new PortalRuntimeException(Rtl.class, "POP.011.0046");
    }

    /**
	 * Does specified inbound message processing (if needed because there are
	 * different JMS providers).
	 * 
	 * @param msg
	 *            The received JMS Message to be processed at the JMS provider
	 *            level.
	 * 
	 * @return Reference to the processed JMS Message, can be the msg passed as
	 *         parameter
	 */
	protected Message processInboundMessage(Message msg) {
		// Returns null for messages tagged with this host, so they are not delivered.
		if (m_doLocalFilter) {
			try {
				String sender_host = msg.getStringProperty(ORIGINATING_HOST);
				if (sender_host != null && s_localhostname.equalsIgnoreCase(sender_host)) // Received
																							// on
																							// the
																							// same
																							// host
					msg = null; // Do not deliver
			} catch (Exception e) {
			}
		}
		return msg;
	}

}
