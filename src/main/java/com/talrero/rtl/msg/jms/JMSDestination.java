/*
 * Base class for a named JMS destination, whose subclasses supply sessions, consumers and the
 * publish and request operations. Each subscribe creates a Subscriber with its own session and
 * consumer. Messages that arrive before the portal is ready are held and replayed later, either by
 * the FlushStartupMessages callback or by the first message seen once the portal is ready.
 * onReconnect rebuilds every subscriber's session. close tears the subscribers down, folds this
 * instance's counters into per-name historic statistics and shuts down the session-closing
 * executor.
 */
package com.talrero.rtl.msg.jms;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.statistics.ServiceTime;
import com.talrero.rtl.event.statistics.Value;
import com.talrero.rtl.msg.IMessageOutboundFilter;
import com.talrero.rtl.msg.ListenerProxy;
import com.talrero.rtl.msg.jms.message.MessageProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JMSDestination implements IJMSConnectionEvent {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Shared by all destinations and applied in processOutboundMessage; while it is null, outbound
	 * messages pass through unchanged.
	 */
	protected static IMessageOutboundFilter s_outboundFilter = null;;

	protected IJMSProvider m_provider = null;

	protected final String m_destinationName;

	/**
	 * Guarded by m_subscribersLock. close sets it to null for good, after which subscribe does
	 * nothing and getListenerCount returns 0.
	 */
	private List<Subscriber> m_subscribers = new ArrayList<Subscriber>();

	private final Object m_subscribersLock = new Object();

	/**
	 * A JMS timestamp below half the class-load clock is treated as unset, so wm_timestamp is
	 * tried instead. For example, a clock of 2,000 ms gives a threshold of 1,000, and a timestamp
	 * of 0 falls back to the property.
	 */
	private final static long s_timestamp_threshold = System
			.currentTimeMillis() / 2;

	/**
	 * Read into LiveStatistics on every snapshot and added to the historic Statistics when the
	 * destination closes.
	 */
	protected long m_ob_msgs;

	protected long m_ib_msgs;

	protected long m_rsp_msgs;

	protected long m_ob_others;

	/**
	 * Fed the subscriber list size after each subscribe and each unsubscribe; its max and average
	 * become the listener high-water mark and average.
	 */
	Counter m_listenerCount = new Counter();

	/**
	 * One instance per destination name, which keeps adding up totals from every closed
	 * destination that carried that name.
	 */
	public static class Statistics {
		public Statistics() {
			super();
		}

		public Counter m_ob = new Counter();

		public Counter m_ib = new Counter();

		public Counter m_rsp = new Counter();

		public Counter m_others = new Counter();

		public Counter m_listener_hiWaterMark = new Counter();

		public Counter m_listener_average = new Counter();
	}

	/**
	 * Guarded by synchronizing on the map itself.
	 */
	static Map<String, Statistics> s_statistics = new HashMap<String, Statistics>();

	/**
	 * Iteration still needs an explicit lock on the list, which getLiveStatistics takes.
	 */
	static List<JMSDestination> s_destinations = Collections
			.synchronizedList(new ArrayList<JMSDestination>());

	/**
	 * Its single thread closes subscriber sessions away from the caller's thread.
	 */
	private ScheduledExecutorService schService = Executors
			.newScheduledThreadPool(1);

	/**
	 * Any error from close is swallowed, and the reference is cleared so that a second run does
	 * nothing.
	 */
	private static class DelayedSessionCloser implements Runnable {
		private Session m_session;

		DelayedSessionCloser(Session sess) {
			this.m_session = sess;
		}

		@Override
		public void run() {
			if (m_session != null)
				try {
					m_session.close();
				} catch (Throwable e) {
				}
			m_session = null;
		}

	}

	/**
	 * Each Subscriber owns one session and one consumer and registers itself as the JMS listener,
	 * so that buffering, counting and timing happen before the wrapped listener is called.
	 */
	private class Subscriber implements MessageListener,
			FlushStartupMessages.IFlushStartupMessagesCallback {
		Session m_session;

		MessageConsumer m_consumer;

		MessageListener m_listener;

		String m_selector;

		long m_msg_count = 0;

		long m_last_msg_count = 0;

		ServiceTime m_serviceTime = new ServiceTime();
		
		Value m_queueTime = new Value();

		boolean m_portalReady = false;

		/**
		 * Also acts as the lock that guards m_portalReady.
		 */
		List<Message> m_preReadyMsgs = new ArrayList<>();

		/**
		 * Registers the flush callback first, then throws PortalRuntimeException if either the
		 * session or the consumer comes back null.
		 */
		Subscriber(MessageListener listener, String selector)
				throws JMSException {
			FlushStartupMessages.addCallback(this);

			this.m_selector = selector;
			m_session = createSession();
			if (m_session != null) {
				m_consumer = createMessageConsumer(m_session, selector);
				if (m_consumer != null) {
					if (logger.isDebugEnabled())
						logger.debug("JMSDestination.Subscriber.ctor(), adding listener "
								+ listener.getClass().getName()
								+ " to "
								+ m_destinationName);
					m_listener = new ListenerProxy(listener, selector);
					m_consumer.setMessageListener(this);
				} else
					throw new PortalRuntimeException(Rtl.class,
							"POP.011.0057", new Object[] { m_destinationName });
			} else
				throw new PortalRuntimeException(Rtl.class, "POP.011.0058",
						new Object[] { m_destinationName });
		}

		@Override
		public void flushStartupMessagesCallback() {
			// The lock is held during the replay, so concurrent deliveries wait. The replayed
			// onMessage calls re-enter the same monitor and find m_portalReady already true.
			synchronized (m_preReadyMsgs) {
				this.m_portalReady = true;
				m_preReadyMsgs.forEach(msg -> {
					onMessage(msg);
				});
				m_preReadyMsgs.clear();
			}
		}

		/**
		 * The consumer is closed before the session, and the session close is handed to the
		 * scheduler with zero delay.
		 */
		void close() {
			if (m_consumer != null && m_session != null)
				try {
					m_consumer.close();
					closeMessageConsumer(m_session, m_selector);
				} catch (Exception e) {
				}
			if (m_session != null) {
				schService.schedule(new DelayedSessionCloser(m_session), 0,
						TimeUnit.MILLISECONDS);
			}
			m_listener = null;
			m_session = null;
			m_consumer = null;
		}

		/**
		 * The old session is closed on the calling thread before a new one is built. If creation
		 * fails, the warning is logged and the subscriber stays without a session or consumer
		 * until the next reconnect.
		 */
		void resubscribe() {
			logger.debug("JMSDestination resubscribing ... " + m_destinationName);
			if (m_consumer != null)
				try {
					m_consumer.setMessageListener(null);
				} catch (Exception e) {
				}
			if (m_session != null)
				try {
					m_session.close();
				} catch (Exception e) {
				}
			m_session = null;
			m_consumer = null;
			try {
				m_session = createSession();
				if (m_session != null) {
					m_consumer = createMessageConsumer(m_session, m_selector);
					if (m_consumer != null)
						m_consumer.setMessageListener(this);
				}
			} catch (JMSException ex) {
				logger.warn("Unable to resubscribe on "
						+ m_destinationName, ex);
			}

		}

		/**
		 * Returns the messages counted since the previous call. For example, a count of 10 with a
		 * last count of 7 returns 3 and stores 10. Callers add the result to m_ib_msgs, so each
		 * message is added once.
		 */
		public long getMessageDeltaCount() {
			synchronized (this) {
				long count = m_msg_count;
				long delta = m_msg_count - m_last_msg_count;
				m_last_msg_count = count;
				return delta;
			}
		}

		@Override
		public void onMessage(Message msg) {										
			synchronized (m_preReadyMsgs) {
				if (!m_portalReady) {
					// If we have become ready but the callback was not yet called, ready yourself
					if(PortalSystem.READY_STATE == PortalSystem.getState()) { 
						flushStartupMessagesCallback();
					} else {
						m_preReadyMsgs.add(msg);
						return;
					}
				}
			}
			m_msg_count++;
			long send_t = 0;
			try {
				send_t = msg.getJMSTimestamp();
				// Any failure, including a missing property, leaves send_t at 0.
				if (send_t < s_timestamp_threshold) {
					send_t = msg.getLongProperty("wm_timestamp");
				}
			} catch (Throwable t) {
				send_t = 0;
			}
			// Queue time is recorded only when the timestamp is plausible, so a value of 0 never
			// produces a huge delay.
			if (send_t > s_timestamp_threshold) {
				m_queueTime.add(System.currentTimeMillis()-send_t);
			}

			// Processing is serialized per subscriber, and the timing covers processInboundMessage
			// as well. The finally block ends the measurement even when the listener throws.
			synchronized (m_serviceTime) {
				try {
					m_serviceTime.start();
					msg = processInboundMessage(msg);
					if (msg != null && m_listener != null)
						m_listener.onMessage(msg);
				} finally {
					m_serviceTime.end();
				}
			}
		}
	};

	/**
	 * Registers the instance in s_destinations so that getLiveStatistics can report it.
	 */
	public JMSDestination(String name) {
		m_destinationName = name;
		m_provider = JMSProvider.getJMSProvider();
		s_destinations.add(this);
	}

	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Message deltas are collected before the list is dropped. Only the call that actually removes
	 * the instance from s_destinations merges its counters, so closing twice does not
	 * double-count.
	 */
	public void close() {
		synchronized (m_subscribersLock) {
			if (m_subscribers != null) {
				m_subscribers.forEach(sub -> {
					sub.close();
					m_ib_msgs += sub.getMessageDeltaCount();
				});
				m_subscribers.clear();
				m_subscribers = null;
			}
		}
		JMSConnectionListener.INSTANCE.removeListener(this);
		if (s_destinations.remove(this))
			synchronized (s_statistics) {
				Statistics stat = s_statistics.get(m_destinationName);
				if (stat == null) {
					stat = new Statistics();
					s_statistics.put(m_destinationName, stat);
				}
				stat.m_ib.add(m_ib_msgs);
				stat.m_ob.add(m_ob_msgs);
				stat.m_rsp.add(m_rsp_msgs);
				stat.m_others.add(m_ob_others);
				stat.m_listener_hiWaterMark.add(m_listenerCount.max());
				stat.m_listener_average.add(m_listenerCount.average());
			}
		schService.shutdown();
	}

	static void setOutboundFilter(IMessageOutboundFilter filter) {
		s_outboundFilter = filter;
	}

	/**
	 * Each subscriber replaces its session under the subscribers lock, which keeps subscribe and
	 * unsubscribe out while that happens.
	 */
	public synchronized void onReconnect() {
		logger.debug("JMSDestination onReconnect for " + m_destinationName);
		synchronized (m_subscribersLock) {
			if (m_subscribers != null) {
				m_subscribers.forEach(sub -> {
					sub.resubscribe();
				});
			}
		}
	}

	public synchronized void onDisconnect() {

	}

	/**
	 * A subscriber is built and added only while the destination is open; after close the listener
	 * is silently ignored.
	 */
	public void subscribe(MessageListener listener, String selector)
			throws JMSException {
		synchronized (m_subscribersLock) {
			if (m_subscribers != null) {
				Subscriber sub = new Subscriber(listener, selector);
				m_subscribers.add(sub);
				m_listenerCount.add(m_subscribers.size());
			}
		}
	}

	public void subscribe(MessageListener listener) throws JMSException {
		subscribe(listener, null);
	}

	/**
	 * Unwraps nested ListenerProxy layers and compares by identity with the listener given to
	 * subscribe. Only the first match is removed. Returns false for null, after close, or when
	 * there is no match.
	 */
	public boolean unsubscribe(MessageListener listener) {
		if (listener != null) {
			synchronized (m_subscribersLock) {
				if (m_subscribers != null) {
					for (Iterator<Subscriber> it = m_subscribers.iterator(); it
							.hasNext();) {
						Subscriber sub = it.next();
						MessageListener in_place = sub.m_listener;
						while (in_place instanceof ListenerProxy)
							in_place = ((ListenerProxy) in_place)
									.getMessageListener();
						if (listener == in_place) {
							it.remove();
							sub.close();
							m_ib_msgs += sub.getMessageDeltaCount();
							m_listenerCount.add(m_subscribers.size());
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public int getListenerCount() {
		synchronized (m_subscribersLock) {
			return m_subscribers == null ? 0 : m_subscribers.size();
		}
	}

	public static Map<String, Statistics> getHistoricStatistics() {
		synchronized (s_statistics) {
			return new HashMap<String, Statistics>(s_statistics);
		}
	}

	/**
	 * The size and the iteration happen under the same lock, so exactly that many next calls
	 * succeed.
	 */
	public static LiveStatistics[] getLiveStatistics() {
		LiveStatistics[] stats;
		synchronized (s_destinations) {
			stats = new LiveStatistics[s_destinations.size()];
			Iterator<JMSDestination> it = s_destinations.iterator();
			for (int i = 0; i < stats.length; i++) {
				JMSDestination dest = it.next();
				stats[i] = dest.getStatistics();
			}
		}
		return stats;
	}

	public static class LiveStatistics {
		public String m_name;

		public long m_ib_msg_count = 0;

		public long m_ob_msg_count = 0;

		public long m_rsp_msg_count = 0;

		public long m_ob_others_count = 0;

		public long m_subscriber_count = 0;
		
		public double m_service_time = 0;
		
		public double m_idle_time = 0;
		
		public double m_queue_time = 0;

		public static class NameComparator implements
				Comparator<LiveStatistics> {

			@Override
			public int compare(LiveStatistics lhs, LiveStatistics rhs) {
				return lhs.m_name.compareTo(rhs.m_name);
			}
		}
	}

	/**
	 * Per-subscriber times are summed and then averaged when there is more than one subscriber;
	 * for example, service times of 4 and 6 give 5.
	 */
	private LiveStatistics getStatistics() {
		LiveStatistics stat = new LiveStatistics();
		synchronized (m_subscribersLock) {
			if(m_subscribers != null) {
				m_subscribers.forEach(s -> {
					m_ib_msgs += s.getMessageDeltaCount();
					stat.m_service_time += s.m_serviceTime.getServiceTime();
					stat.m_idle_time += s.m_serviceTime.getIdleTime();
					stat.m_queue_time += s.m_queueTime.getValue();
				});
			}
			stat.m_ib_msg_count = m_ib_msgs;
			stat.m_subscriber_count = m_subscribers.size();
		}
		if(stat.m_subscriber_count > 1) {
			stat.m_service_time /= stat.m_subscriber_count;
			stat.m_idle_time /= stat.m_subscriber_count;
			stat.m_queue_time /= stat.m_subscriber_count;
		}
		stat.m_ob_msg_count = m_ob_msgs;
		stat.m_rsp_msg_count = m_rsp_msgs;
		stat.m_ob_others_count = m_ob_others;
		stat.m_name = m_destinationName;
		return stat;
	}

	/**
	 * The proxy wrapper is removed before filtering, and the filter may return a different
	 * message.
	 */
	protected Message processOutboundMessage(Message msg) throws JMSException {
		msg = MessageProxy.peelOffProxy(msg);
		if (s_outboundFilter != null)
			msg = s_outboundFilter.onMessage(msg, this);
		return msg;
	}

	/**
	 * Hook for subclasses; a null result makes the Subscriber skip its listener.
	 */
	protected Message processInboundMessage(Message msg) {
		return msg;
	}

	public abstract Message createTextMessage(String text) throws JMSException;

	public abstract Message createObjectMessage(final Serializable object)
			throws JMSException;

	public abstract Message publish(final Message msg) throws JMSException;

	public abstract Message publish(final Destination replyDestination,
			final Message msg) throws JMSException;

	public abstract Message request(final Message msg) throws JMSException;

	public abstract Iterator<Message> request(final Message msg,
			final long timeout, final int maxMsgs) throws JMSException;

	public abstract MessageConsumer requestNoWait(final Message msg)
			throws JMSException;

	/**
	 * Used by Subscriber both when it is built and when it resubscribes, with that subscriber's
	 * selector.
	 */
	protected abstract MessageConsumer createMessageConsumer(Session sess,
			String selector) throws JMSException;

	/**
	 * Called by Subscriber.close after the consumer itself has been closed.
	 */
	protected abstract void closeMessageConsumer(Session sess, String selector)
			throws JMSException;

	/**
	 * A null result makes the Subscriber constructor throw.
	 */
	protected abstract Session createSession() throws JMSException;
}
