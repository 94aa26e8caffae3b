package com.talrero.rtl.msg.jms;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalRuntimeException;

import java.io.Serializable;
import java.util.Iterator;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueRequestor;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

/**
 * A JMS queue.
 * <p>
 */
public class JMSQueue extends JMSDestination
{
	/**
	 * Resolved once in the constructor; every sender and receiver of this object uses it.
	 */
	private Queue m_destination;

	/**
	 * This inner class encapsulates the operations routing messages to this JMS
	 * queue. A single session is created to be used by all producers.
	 * <p>
	 */
	protected class Producer
	{
		QueueSession m_session;

		QueueSender m_msgProducer;

		/**
		 * Ensure communication resources are released on finalization.
		 */
		@Override
		public void finalize()
		{
			close();
		}

		/**
		 * Lazy initialization of the queue connection used for routing.
		 */
		void open()
			throws JMSException
		{
			// Idempotent; a closed producer is reopened on the next use after close() cleared the
			// session.
			if (m_session == null)
			{
				m_session = createQueueSession();
				try
				{
					m_msgProducer = m_session.createSender(m_destination);
				}
				catch (JMSException e)
				{
					close();
					throw e;
				}
			}
		}

		/**
		 * Closes the queue connection and frees the applicable JMS resources.
		 */
		void close()
		{
			if (m_session != null)
			{
				try
				{
					m_session.close();
				}
				catch (Exception e)
				{ /* do nothing */
				}
			}
			// Cleared even if close() failed, so the next open() builds a new session.
			m_session = null;
			m_msgProducer = null;
		}
	}

	private Producer m_producer = new Producer();

	/**
	 * The name of the object that specifies the factory to be used for
	 * producer connections.
	 */
	public static String CONNECTION_FACTORY = "com.talrero.portal.msg.queue.factory";

	/**
	 * Creates a new <code>JMSQueue</code> object for the JMS queue specified
	 * (by name) during server configuration.
	 * <p>
	 * 
	 * @param name
	 *            the JMS queue name
	 */
	public JMSQueue(String name)
	{
		super(name);
		// The listener is registered before the lookup, so a failed lookup calls close() before
		// throwing.
		JMSConnectionListener.INSTANCE.addQueueListener(this);
		if (m_provider != null)
		{
			try
			{
				// Throws ClassCastException, reported here as a lookup failure, if the name maps
				// to a topic.
				m_destination = (Queue) m_provider.getDestination(name);
			}
			catch (Exception ex)
			{
				close();
				throw new PortalRuntimeException(Rtl.class, "POP.011.0053", new Object[]
				{ name });
			}
		}
		else
		{
			close();
			throw new PortalRuntimeException(Rtl.class, "POP.011.0054", new Object[]
			{ name });
		}
	}

	/**
	 * Creates a new <code>JMSQueue</code> object for the JMS queue specified.
	 * <p>
	 * 
	 * @param queue
	 *            the JMS Queue
	 * @param queue_name
	 *            the JMS queue name
	 */
	public JMSQueue(Queue queue, String queue_name)
	{
		super(queue_name);
		m_destination = queue;
		JMSConnectionListener.INSTANCE.addQueueListener(this);
	}

	/**
	 * Ensure destination resources are release on finalization.
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
		close();
		super.finalize();
	}

	/**
	 * Closes the environment in this <code>JMSQueue</code> object, freeing
	 * resources allocated for the communication channel. It may be called
	 * directly by the application, or indirectly via the
	 * <code>onDisconnect()</code> callback. Finalize operations will call this
	 * method as well.
	 * <p>
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void close()
	{
		m_producer.close();
		super.close();
	}

	/**
	 * Called when the JMS queue's connection is closed.
	 * <p>
	 * <b>Note:</b> This method is synchronized and should not call any methods
	 * that might throw a JMSException.
	 */
	@Override
	public synchronized void onDisconnect()
	{
		// The null check matters because a superclass constructor may trigger onDisconnect()
		// before field initializers run.
		if (m_producer != null)
		{
			m_producer.close();
		}
		super.onDisconnect();
	}

	/**
	 * Publishes a JMS message to the queue. Provides the caller the
	 * opportunity to modify the message before returning it (for example,
	 * adding message properties).
	 * <p>
	 * 
	 * @param msg
	 *            the JMS message
	 * @return the JMS message that was successfully published
	 * @throws JMSException
	 *             on delivery error
	 */
	@Override
	public Message publish(Message msg)
		throws JMSException
	{
		try
		{
			msg = processOutboundMessage(msg);
			// Send and counter update share the producer lock, so concurrent publishers serialize
			// on the single session.
			synchronized (m_producer)
			{
				m_producer.open();
				m_producer.m_msgProducer.send(msg);
				m_ob_msgs++;
			}
			return msg;
		}
		catch (JMSException e)
		{
			throw e;
		}
	}

	/**
	 * Publishes a JMS message to the specified queue. Provides the caller the
	 * opportunity to modify the message before returning it (for example,
	 * adding message properties).
	 * <p>
	 * 
	 * @param destination
	 *            the destination to which the message should be sent
	 * @param msg
	 *            the JMS message to send
	 * @return the JMS message that was successfully published
	 * @throws JMSException
	 *             on delivery error
	 */
	@Override
	public Message publish(Destination destination, Message msg)
		throws JMSException
	{
		try
		{
			if (!(destination instanceof Queue))
				throw new JMSException("JMSQueue.publish(), destination is not a queue: "
					+ destination.getClass().getName());
			msg = processOutboundMessage(msg);
			synchronized (m_producer)
			{
				m_producer.open();
				// A short-lived sender is created per call and closed after sending, reusing the
				// shared session.
				QueueSender sender = m_producer.m_session.createSender((Queue) destination);
				sender.send(msg);
				m_ob_others++;
				sender.close();
			}
			return msg;
		}
		catch (JMSException e)
		{
			throw e;
		}
	}

	/**
	 * Publish the message and synchronously wait for a reply to the message. A
	 * temporary queue is used to receive the message.
	 * <p>
	 * The application is responsible for setting any route info needed for
	 * routing the response.
	 * <p>
	 * 
	 * @param msg
	 *            the JMS message
	 * @return the reply message
	 * @throws JMSException
	 *             on queue error
	 */
	@Override
	public Message request(Message msg)
		throws JMSException
	{
		Message response = null;
		QueueRequestor requestor = null;
		try
		{
			// A fresh session is created per call, separate from the producer session.
			QueueSession sess = createQueueSession();
			requestor = new QueueRequestor(sess, m_destination);
			msg = processOutboundMessage(msg);
			// Blocks until a reply arrives; there is no timeout.
			response = requestor.request(msg);
			m_ob_msgs++;
			m_rsp_msgs++;
		}
		catch (JMSException e)
		{
			logger.warn("JMSQueue.request() to " + m_destinationName + " failed", e);
			throw e;
		}
		finally
		{
			// Closing the requestor also closes its session.
			if (requestor != null)
				requestor.close();
		}
		return response;
	}

	/**
	 * Publish a request and synchronously wait for responses. The iterator that
	 * is returned can be used to process responses until the timeout period
	 * expires or required number of responses has been received.
	 * <p>
	 * As implemented, the close() method must be called on the iterator when
	 * finished to cause the temporary resources to be freed.
	 * <p>
	 * 
	 * @param msg
	 *            the JMS message
	 * @param timeout
	 *            timeout value in milliseconds
	 * @param max_msgs
	 *            the maximum number of messages expected in reponse
	 * @return a message iterator
	 * @throws JMSException
	 *             on queue/receiver error
	 */
	@Override
	public Iterator<Message> request(Message msg, long timeout, int max_msgs)
		throws JMSException
	{
		JMSDestinationIterator it = null;
		QueueSession temp_sess = null;
		TemporaryQueue temp_queue = null;
		MessageConsumer temp_recvr = null;

		try
		{
			temp_sess = createQueueSession();
			temp_queue = temp_sess.createTemporaryQueue();
			// Create a temporary receiver, set to receive all messages
			// on the queue.
			temp_recvr = temp_sess.createReceiver(temp_queue);
			it = new JMSDestinationIterator(temp_sess, temp_recvr, timeout, max_msgs);
			msg = processOutboundMessage(msg);
			msg.setJMSReplyTo(temp_queue);
			// publish() also increments m_ob_msgs, so this call counts the request twice.
			publish(msg);
			m_ob_msgs++;											// publish() updates this
			return it;
		}
		catch (Exception e)
		{
			// Cleanup failures are ignored so the original exception is the one thrown.
			try
			{
				if (it != null)
					it.close();
				if (temp_sess != null)
					temp_sess.close();
				if (temp_queue != null)
					temp_queue.delete();
			}
			catch (Exception e1)
			{ /* do nothing */
			}
			temp_sess = null;
			temp_queue = null;
			temp_recvr = null;
			it = null;
			if (e instanceof JMSException)
				throw (JMSException) e;
			// Non-JMS exceptions are wrapped, with the cause linked, to keep the declared
			// JMSException contract.
			JMSException je =
			new JMSException("JMSQueue.request(), unexpected exception: " + e.getMessage());
			je.setLinkedException(e);
			throw (je);
		}
	}

	/**
	 * Publish a request to the queue and return a temporary message consumer
	 * that can be used to check for response messages. If no session is
	 * available, null is returned. The message consumer must be closed by the
	 * caller when it is no longer needed.
	 * <p>
	 * 
	 * @param msg
	 *            the JMS message
	 * @return the consumer object
	 * @throws JMSException
	 */
	@Override
	public MessageConsumer requestNoWait(Message msg)
		throws JMSException
	{
		MessageConsumer reply = null;
		TemporaryQueue temp_queue = null;

		try
		{
			synchronized (m_producer)
			{
				m_producer.open();
				if (m_producer.m_session != null)
				{
					// The temporary queue lives on the shared producer session, so the reply
					// consumer stops working if that session is closed by a disconnect.
					temp_queue = m_producer.m_session.createTemporaryQueue();
					reply = m_producer.m_session.createReceiver(temp_queue);
					msg = processOutboundMessage(msg);
					msg.setJMSReplyTo(temp_queue);
					// Nested call re-enters the producer lock, which Java monitors allow for the
					// same thread.
					publish(msg);
				}
			}
			return reply;
		}
		catch (JMSException e)
		{
			try
			{
				if (reply != null)
					reply.close();
				if (temp_queue != null)
					temp_queue.delete();
			}
			catch (Exception e1)
			{ /* do nothing */
			}
			throw e;
		}
	}

	/**
	 * Creates a JMS text message with the contents of the passed string. Uses
	 * the queue session.
	 * <p>
	 * 
	 * @param body
	 *            the message body
	 * @return a text message
	 * @throws JMSException on error
	 */
	@Override
	public Message createTextMessage(String body)
		throws JMSException
	{
		synchronized (m_producer)
		{
			m_producer.open();
			// A null body yields an empty message instead of a message with a null body.
			if (body == null)
				return m_producer.m_session.createTextMessage();
			else
				return m_producer.m_session.createTextMessage(body);
		}
	}

	/**
	 * Creates a JMS object message with the contents of the passed object. Uses
	 * the queue session.
	 * <p>
	 * 
	 * @param body
	 *            the message body
	 * @return an object message
	 * @throws JMSException on error
	 */
	@Override
	public Message createObjectMessage(Serializable body)
		throws JMSException
	{
		synchronized (m_producer)
		{
			m_producer.open();
			if (body == null)
				return m_producer.m_session.createObjectMessage();
			else
				return m_producer.m_session.createObjectMessage(body);
		}
	}

	/**
	 * Returns a <code>QueueBrowser</code> object for iterating over the
	 * messages in the queue. The caller is responsible for closing the browser
	 * when done processing the entries in the queue.
	 * <p>
	 * 
	 * @param selector
	 *            JMS selector expression for limiting queue entries
	 * @return a <code>QueueBrowser</code>, or null if no session is available
	 * @throws JMSException
	 *             on hard queue error conditions
	 * @see QueueBrowser#close()
	 */
	public QueueBrowser createBrowser(String selector)
		throws JMSException
	{
		synchronized (m_producer)
		{
			m_producer.open();
			if (m_producer.m_session != null)
				return m_producer.m_session.createBrowser(m_destination, selector);
		}
		return null;
	}

	// Implementation of class JMSDestination methods

	@Override
	protected javax.jms.MessageConsumer createMessageConsumer(javax.jms.Session sess,
		String selector) throws JMSException
	{
		QueueSession qsess = (QueueSession) sess;
		if (selector == null)
			return qsess.createReceiver(m_destination);
		return qsess.createReceiver(m_destination, selector);
	}

	@Override
	protected void closeMessageConsumer(
			javax.jms.Session session, 
			String msg_selector)
		throws JMSException
	{
		// Nothing to clean up for queue receivers.
	}

	@Override
	protected javax.jms.Session createSession()
		throws JMSException
	{
		return createQueueSession();
	}

	/**
	 * Each call opens a new non-transacted, auto-acknowledge session on the provider's shared
	 * queue connection.
	 */
	private QueueSession createQueueSession()
		throws JMSException
	{
		if (m_provider != null)
		{
			QueueConnection conn = m_provider.getQueueConnection();
			return conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		}
		throw new PortalRuntimeException(Rtl.class, "POP.011.0055");
	}
}
