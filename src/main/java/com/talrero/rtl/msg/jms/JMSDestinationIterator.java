package com.talrero.rtl.msg.jms;

import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/*
 * This iterator is wrapper class that will receive messages from a JMS Provider
 * and iterate over those messages
 */
public class JMSDestinationIterator implements Iterator<Message> {

	private Session m_session;

	MessageConsumer consumer;

	long timeout; // timeout in milliseconds

	int maxMessages; // max number of messages to receive

	int nMessages; // number of messages currently received

	Message nextMsg; // cached message for hasNext()

	public JMSDestinationIterator(MessageConsumer consumer, long timeout,
			int maxMessages) {
		this(null, consumer, timeout, maxMessages);
	}

	public JMSDestinationIterator(Session sess, MessageConsumer consumer,
			long timeout, int maxMessages) {
		this.m_session = sess;
		this.consumer = consumer;
		this.timeout = timeout;
		this.maxMessages = maxMessages;

		nMessages = 0;
	}

	public void close() {
		try {
			if (consumer != null) {
				// Temporary queues and topics are deleted first, once their consumer is closed,
				// because they belong only to this exchange and would otherwise outlive it.
				if (consumer instanceof QueueReceiver) {
					Queue q = ((QueueReceiver) consumer).getQueue();
					if (q instanceof TemporaryQueue) {
						consumer.close();
						((TemporaryQueue) q).delete();
					}
				} else if (consumer instanceof TopicSubscriber) {
					Topic t = ((TopicSubscriber) consumer).getTopic();
					if (t instanceof TemporaryTopic) {
						consumer.close();
						((TemporaryTopic) t).delete();
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Closing the owning session closes its consumers too, so the consumer is closed alone
			// only when no session was supplied.
			if (m_session != null) {
				m_session.close();
				m_session = null;
				consumer = null;
			} else if (consumer != null) {
				consumer.close();
				consumer = null;
			}
		} catch (Exception e) {
		}
	}

	public void finalize() {
		close();
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setMaxMessages(int maxMessages) {
		this.maxMessages = maxMessages;
	}

	public int getMaxMessages() {
		return maxMessages;
	}

	public int getNumReceived() {
		return nMessages;
	}

	public Message receive() throws JMSException {
		// A maxMessages of zero or less means no limit on the number of receives.
		if ((maxMessages > 0) && (nMessages >= maxMessages)) { // max messages
																// received
			return null;
		}

		if ((consumer == null)) { // consumer closed down
			return null;
		}

		Message msg = consumer.receive(timeout);
		// The count rises on every receive, including timeouts that return null, so a timeout
		// still uses up one of the allowed messages.
		nMessages++;

		return msg;
	}

	/**
	 * Removing acknowledges the message cached by hasNext; once next has cleared the cache, remove
	 * does nothing.
	 */
	public void remove() {
		if (nextMsg != null) {
			try { nextMsg.acknowledge(); }
			catch (JMSException e) { }
			nextMsg = null;
		}
	}

	public Message next() {
		Message temp = nextMsg;
		nextMsg = null;
		return temp;
	}

	public boolean hasNext() {
		if (nextMsg == null) {
			// A receive failure is swallowed and reported as no more messages, ending the
			// iteration.
			try { nextMsg = receive(); }
			catch (JMSException e) { }
		}
		return nextMsg != null;
	}

}
