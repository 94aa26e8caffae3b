/*
 * A database-backed JMS connection. Publishing saves a serialized message through a stored
 * procedure and links it to a destination's subscription, then queues it for local delivery on the
 * dispatch queue. The poll thread and the dispatcher thread are built here, started by start and
 * stopped by stop. When topic queueing is on, topic publishes are buffered in topicQueue instead.
 * They are written as one batch per destination once the buffer passes its size limit, or when a
 * single-thread timer fires. A publish that does not overflow the buffer re-arms that timer. start
 * must run before topic publishes, because it creates the timer executor.
 */
package com.talrero.portal.jms.db.impl;

import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.rtl.event.BufferingQueue;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.thread.ControllableThread;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JMSConnection implements Connection
{
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * The property is given in seconds and stored in milliseconds, so the default 3600 becomes
	 * 3,600,000.
	 */
	public static int EVENT_AGE_PURGE = Integer.parseInt(System.getProperty("db.jms.purge.event.age", "3600")) * 1000; // milli 
	public static boolean USE_COMPRESSION = Boolean.parseBoolean(System.getProperty("db.jms.usecompression", "false")); 
	/**
	 * The property is given in seconds and stored in milliseconds, so the default 60 becomes
	 * 60,000.
	 */
	public static int EVENT_PURGE_PERIOD = Integer.parseInt(System.getProperty("db.jms.purge.event.period", "60")) * 1000; // milli
	/**
	 * Read as given, with no unit conversion, unlike the two purge values above.
	 */
	public static int PURGE_THROTTLE_PERIOD = Integer.parseInt(System.getProperty("db.jms.purge.throttle.period", "20"));
	public static boolean USE_TOPIC_QUEUE = Boolean.valueOf(System.getProperty("db.jms.topic.queue.enabled", "true"));
	/**
	 * drainTopicQueue runs once the buffer holds more than this many events, so with the default
	 * 50 the 51st queued event triggers it.
	 */
	public static int TOPIC_QUEUE_MAX_SIZE = Integer.parseInt(System.getProperty("db.jms.topic.queue.max.size", "50"));
	/**
	 * Delay in milliseconds from the latest non-overflowing topic publish to the timed drain.
	 */
	public static int TOPIC_QUEUE_MAX_DELAY = Integer.parseInt(System.getProperty("db.jms.topic.queue.max.wait.time", "200"));
	/**
	 * True whenever the property exists, whatever its value; deserializeMessage passes its
	 * negation to ObjectUtil.load.
	 */
	static final boolean LIBRARY_MODE = (System.getProperty("com.talrero.library.mode") != null);
	
	String m_datasouceName;
	ExceptionListener m_exceptionListener;

	ControllableThread m_pollThread;
	BufferingQueue m_dispatchQueue;
	ControllableThread m_dispatchThread;
	
	/**
	 * addSession and removeSession replace this list with a modified copy instead of changing it
	 * in place, so a list reference already read is never altered.
	 */
	List<Session> m_sessions;
	String m_clientID;
	Set<Integer> m_subscriptions;
	
	/**
	 * Topic publishes collect here and are written as one batch per destination. At the end of
	 * drainTopicQueue only the events of destinations whose batch was saved are removed.
	 */
	List<Event> topicQueue = Collections.synchronizedList(new ArrayList<Event>());
	ScheduledExecutorService topicQueueTimer = null;
	
	/**
	 * Handle of the pending timed drain; publish cancels and replaces it, and stop cancels and
	 * clears it.
	 */
	ScheduledFuture<Void> topicQueueTimerTask = null;

	/**
	 * The poll and dispatcher threads are only created here; start launches them.
	 */
	public JMSConnection(String clientID, String datasouceName) throws JMSException
	{
		m_datasouceName = datasouceName;
		m_clientID = clientID;
		m_sessions = new ArrayList<Session>();
		m_subscriptions = new HashSet<Integer>();
		m_dispatchQueue = new BufferingQueue();
		
		m_pollThread = new JMSPollThread(this);
		m_dispatchThread = new JMSDispatcherThread(this);
	}
	public abstract String getConnectionKey();
	
	@Override public void close() throws JMSException
	{
	}
	@Override public String getClientID() throws JMSException
	{
		return null;
	}
	public ExceptionListener getExceptionListener() throws JMSException
	{
		return m_exceptionListener;
	}
	@Override public ConnectionMetaData getMetaData() throws JMSException
	{
		return null;
	}
	@Override public void setClientID(String clientID) throws JMSException
	{
	}
	@Override public void setExceptionListener(ExceptionListener exceptionListener) throws JMSException
	{
		m_exceptionListener = exceptionListener;
	}
	@Override public synchronized void start() throws JMSException
	{
		// replace any previous topic queue timer with a fresh one
		if (topicQueueTimer != null && topicQueueTimer.isShutdown() == false)
		{
			topicQueueTimer.shutdown();
		}
		// One thread, so timed drains never overlap each other.
		topicQueueTimer = Executors.newScheduledThreadPool(1, new NamedThreadFactory("MWS JMSConnection"));
		
		m_pollThread.requestStart();
		m_dispatchThread.requestStart();
	}
	/**
	 * The dispatcher is joined for up to 30 s and the poll thread for five poll intervals.
	 * Queued topic events are drained and the pending batch timer is cancelled before shutdown.
	 */
	public synchronized void stop() throws JMSException
	{
		// Both stops are requested before either join, so the two threads wind down together
		// rather than one after the other.
		m_dispatchThread.requestStop();
		m_pollThread.requestStop();
		try
		{
			m_dispatchThread.join(30000);
		}
		catch (InterruptedException ex)
		{
			logger.warn(ex.getMessage(),ex);
		}
		try
		{
			m_pollThread.join(JMSPollThread.QUEUE_POLL_INTERVAL * 5);
		}
		catch (InterruptedException ex)
		{
			logger.warn(ex.getMessage(),ex);
		}
		
		// Runs after the threads have stopped, so buffered topic events are saved before the timer
		// goes away.
		drainTopicQueue();
		if (topicQueueTimerTask != null)
		{
			topicQueueTimerTask.cancel(false);
			topicQueueTimerTask = null;
		}
		// shutdown lets a drain that is already running finish, and awaitTermination waits up to
		// 30 s for it.
		topicQueueTimer.shutdown();
		try
		{
			topicQueueTimer.awaitTermination(30, TimeUnit.SECONDS);
		}
		catch (InterruptedException ex)
		{
			logger.warn(ex.getMessage(),ex);
		}
	}
	
	protected synchronized void addSession(Session session)
	{
		List<Session> sessions = new ArrayList<Session>(m_sessions);
		sessions.add(session);
		m_sessions = sessions;
	}
	protected synchronized void removeSession(Session session)
	{
		List<Session> sessions = new ArrayList<Session>(m_sessions);
		sessions.remove(session);
		m_sessions = sessions;
	}
	/**
	 * Same copy-and-replace as the session list; adding an ID that is already present leaves the
	 * set unchanged.
	 */
	private synchronized void addSubscriber(Integer subscriberID)
	{
		Set<Integer> set = new HashSet<Integer>(m_subscriptions);
		set.add(subscriberID);
		m_subscriptions = set;
	}

	/**
	 * The last JMSEvent argument is false here, whereas publish queues its local deliveries with
	 * true.
	 */
	protected synchronized void dispatchMessage(JMSMessage message, int eventID, int subscriptionID) throws JMSException
	{
		m_dispatchQueue.put(new JMSEvent(message, eventID, subscriptionID, false));
	}
	protected synchronized void dispatchMessage(JMSTopicBatchMessage message, int eventID, int subscriptionID) throws JMSException
	{
		m_dispatchQueue.put(new JMSEvent(message, eventID, subscriptionID, false));
	}
	
	/**
	 * Calls spJMSRegisterDestination with the name and returns its integer output; any failure is
	 * logged and rethrown as a JMSException carrying only the message text.
	 */
	protected synchronized int registerDestination(String name) throws JMSException
	{
		try (ISqlWorker worker = DataManager.createWorker(m_datasouceName))
		{
			Object[] rout = worker.executeQueryProcOut("spJMSRegisterDestination", new Object[] { name }, new int[] { Types.INTEGER });
			return (Integer) rout[0];
		}
		catch (Exception ex)
		{
			logger.warn(ex.getMessage(),ex);
			throw new JMSException(ex.getMessage());
		}
	}
	/**
	 * Non-JMS exceptions are wrapped by message text; with no listener set, the exception is
	 * dropped.
	 */
	protected void handleException(Exception ex)
	{
		if (m_exceptionListener != null)
		{
			JMSException jmsEx = (ex instanceof JMSException) ? (JMSException) ex : new JMSException(ex.getMessage());
			m_exceptionListener.onException(jmsEx);
		}
	}
	/**
	 * Topic subscriptions are named per client, e.g. client "c1" on topic "orders" gives
	 * "c1.orders". Every client on queue "orders" shares "<queue>.orders" under client "<queue>".
	 * The database time from spJMSGetSqlTime is passed to the registration.
	 */
	protected synchronized int registerDestinationSubscription(JMSDestination destination) throws JMSException
	{
		int subscriptionID;
		String name, clientID;
		boolean isTopic = (destination instanceof JMSTopic);
		if (isTopic)
		{
			name = m_clientID + "." + destination.m_name;
			clientID = m_clientID;
		}
		else
		{
			name = "<queue>." + destination.m_name;
			clientID = "<queue>";
		}
		try (ISqlWorker worker = DataManager.createWorker(m_datasouceName))
		{
			Object[] rout = worker.executeQueryProcOut("spJMSGetSqlTime", new Object[]{clientID}, new int[]{});
			Long timestamp = (Long)rout[0];

			rout = worker.executeQueryProcOut("spJMSRegisterSubscription", new Object[]{new Integer(destination.m_id), name, clientID, timestamp}, new int[]{Types.INTEGER});
			addSubscriber((Integer)rout[0]);
			subscriptionID = (Integer) rout[0];
		}
		catch (Exception ex)
		{
			throw new JMSException(ex.getMessage());
		}
		return subscriptionID;
	}
	/**
	 * Uses the subscription ID of the first subscriber only; with no subscribers nothing is sent
	 * to the database.
	 */
	protected synchronized void unregisterDestinationSubscription(JMSDestination destination) throws JMSException
	{
		List<MessageConsumer> subsribers = destination.m_subscribers;
		if (subsribers.size() > 0)
		{
			JMSMessageConsumer consumer = (JMSMessageConsumer) subsribers.get(0);
			int subscriptionID = consumer.m_subscriptionID;

			try (ISqlWorker worker = DataManager.createWorker(m_datasouceName))
			{
				worker.executeUpdateProc("spJMSUnregisterSubscription", new Object[] { subscriptionID });
			}
			catch (Exception ex)
			{
				throw new JMSException(ex.getMessage());
			}
		}
	}
	
	/**
	 * Level 3 compressor shared by every serializeMessage call and reset after each one.
	 */
	Deflater deflater = new Deflater(3);
	Inflater inflater = new Inflater();
	private final class TopicQueueTimerTask implements Callable<Void>
	{
		@Override
		public Void call() throws Exception
		{
			drainTopicQueue();
			return null;
		}
	}
	/**
	 * size holds the uncompressed length, which deserializeMessage needs to size its output
	 * buffer.
	 */
	public static class CompressedObject implements Serializable
	{
		private static final long serialVersionUID = 7498626732555613493L;
		int size;
		byte[] compressed;
		public CompressedObject(int size, byte[] compressed)
		{
			this.size = size;
			this.compressed = compressed;
		}
		public CompressedObject()
		{
		}
		
	}
	/**
	 * Inflates into a buffer of exactly co.size bytes with a single call. The reset in finally
	 * leaves the shared inflater ready even after a failure.
	 */
	public Object deserializeMessage(CompressedObject co) throws Exception
	{
		byte[] decompressed = new byte[co.size];
		try
		{
			inflater.setInput(co.compressed);
			inflater.inflate(decompressed);
			return ObjectUtil.load(decompressed, !LIBRARY_MODE);
		}
		finally
		{
			inflater.reset();
		}
	}
	/**
	 * With compression on, deflate output is collected in chunks the size of the input until the
	 * deflater finishes, so data that does not shrink is still stored whole.
	 */
	public byte[] serializeMessage(Object message) throws Exception
	{
		if (USE_COMPRESSION==false)
		{
			return ObjectUtil.save(message);
		}
		byte[] obj = ObjectUtil.save(message);
		byte[] compressed = new byte[obj.length];
		try
		{
			deflater.setInput(obj);
			// finish marks all input as given, so the loop below ends only when the whole stream
			// is written.
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length);
			while (!deflater.finished())
			{
				int size = deflater.deflate(compressed);
				out.write(compressed, 0, size);
			}
			byte[] temp = out.toByteArray();
			// The stored bytes are a serialized CompressedObject holding the original length, not
			// the message itself.
			CompressedObject co = new CompressedObject(obj.length, temp);
			return ObjectUtil.save(co);
		}
		finally
		{
			deflater.reset();
		}
	}
	final static class Event
	{
		JMSMessage message;
		JMSDestination destination;
		public Event(JMSMessage message, JMSDestination destination)
		{
			this.message = message;
			this.destination = destination;
		}
	}
	/**
	 * Runs from the timer or when the queue overflows. It cancels any pending timer so the same
	 * events are not drained twice. A failed destination is logged and its events stay queued for
	 * the next drain.
	 */
	protected synchronized void drainTopicQueue() 
	{
		// cancel(false) does not interrupt a drain already running.
		if (topicQueueTimerTask != null)
			topicQueueTimerTask.cancel(false);
		
		if (topicQueue.size() == 0)
			return;
		
		// JMSDestination extends Reference, whose equals and hashCode come from its class name and
		// addresses. So destination objects with the same class, name and id share one batch.
		Map<JMSDestination, List<JMSMessage>> topicEvents = new HashMap<JMSDestination, List<JMSMessage>>();
		
		int size = topicQueue.size();
		for (int i=0; i<size; i++)
		{
			final Event e = topicQueue.get(i);
			List<JMSMessage> messages = topicEvents.get(e.destination);
			if (messages == null)
			{
				messages = new ArrayList<JMSMessage>();
				topicEvents.put(e.destination, messages);
			}
			messages.add(e.message);
		}
		
		Iterator<Map.Entry<JMSDestination, List<JMSMessage>>> it = topicEvents.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<JMSDestination, List<JMSMessage>> destMessages = it.next();
			
			// One batch per destination, e.g. three events for topic A and two for topic B give
			// two batches and two spJMSEventSave calls.
			JMSTopicBatchMessage batch = new JMSTopicBatchMessage(destMessages.getValue());
			
			try (ISqlWorker worker = DataManager.createWorker(m_datasouceName))
			{
				byte[] messageBody = serializeMessage(batch);
				Object[] rout = worker.executeQueryProcOut("spJMSEventSave", new Object[] { messageBody }, new int[] { Types.INTEGER });
				int eventID = (Integer) rout[0];
					// Linked to the first subscriber's subscription, or 0 when the destination has
					// none.
					int topicSubscriptionID = 0;
					JMSDestination destination = destMessages.getKey();
					if (destination.m_subscribers.size() > 0)
					{
						JMSMessageConsumer subscriber = (JMSMessageConsumer) destination.m_subscribers.get(0);
						topicSubscriptionID = subscriber.m_subscriptionID;
					}
					if (logger.isDebugEnabled()) logger.debug("Saving JMS topic batch ("+size+") to destination: " + destination.m_id );
					worker.executeUpdateProc("spJMSPublishQueue", new Object[] { eventID, destination.m_id, topicSubscriptionID });
					// The entry is removed only after both procedures succeed; entries still in
					// the map mark failed destinations.
					it.remove();
			}
			catch (Exception ex)
			{
				logger.error(ex.getMessage(),ex);
			}
		}
		// Keeps only the events whose destination's entry is still in the map, which are the
		// failed ones.
		topicQueue.removeIf(e -> !topicEvents.containsKey(e.destination));
	}

	/**
	 * Topic publishes with queueing on are only buffered here. Other publishes save the body
	 * unless the message already has an event ID, then link it to the destination. In both cases
	 * the message is then queued for local delivery to the first subscriber.
	 */
	protected synchronized void publish(JMSMessage message, JMSDestination destination) throws JMSException
	{
		int eventID = 0;

		ISqlWorker worker = null;
		try
		{
			worker = DataManager.createWorker(m_datasouceName);
			eventID = message.getEventID();
			if (USE_TOPIC_QUEUE && (destination instanceof Topic))
			{
				topicQueue.add(new Event(message, destination));
				
				if (topicQueue.size() > TOPIC_QUEUE_MAX_SIZE)
				{
					// it was full, let's drain it this time !
					drainTopicQueue();
				}
				else
				{
				    // Re-arming means the delay counts from the latest publish, so a steady stream
				    // under the size limit keeps postponing the timed drain until the buffer
				    // overflows.
				    if (topicQueueTimerTask != null)
				    	topicQueueTimerTask.cancel(false);
				    	
				    try
				    {
				    	topicQueueTimerTask = topicQueueTimer.schedule(new TopicQueueTimerTask(), TOPIC_QUEUE_MAX_DELAY, TimeUnit.MILLISECONDS);
				    }
				    catch (RejectedExecutionException ex)
				    {
				    	logger.error(ex.getMessage(), ex);
				    	/// something is wrong with the scheduler, recreate !
				    	topicQueueTimer.shutdownNow();
				    	topicQueueTimer = Executors.newScheduledThreadPool(1, new NamedThreadFactory("MWS JMSConnection"));
				    	topicQueueTimerTask = topicQueueTimer.schedule(new TopicQueueTimerTask(), TOPIC_QUEUE_MAX_DELAY, TimeUnit.MILLISECONDS);
				    }
				}
			}
			else
			{
				// A nonzero ID means the body was already saved, so it is reused rather than
				// stored again; a new ID is written back onto the message.
				if (eventID == 0)
				{
					byte[] messageBody = serializeMessage(message);
					Object[] rout = worker.executeQueryProcOut("spJMSEventSave", new Object[] { messageBody }, new int[] { Types.INTEGER });
					eventID = (Integer) rout[0];
					message.setEventID(eventID);
				}
				
					int topicSubscriptionID = 0;
					if (destination instanceof JMSTopic)
					{
						if (destination.m_subscribers.size() > 0)
						{
							JMSMessageConsumer subscriber = (JMSMessageConsumer) destination.m_subscribers.get(0);
							topicSubscriptionID = subscriber.m_subscriptionID;
						}
					}
					if (logger.isDebugEnabled()) logger.debug("Saving JMS Queue event: "+ ((JMSObjectMessage) message).getObject()+ " to: " + destination.m_id);
					worker.executeUpdateProc("spJMSPublishQueue", new Object[] { eventID, destination.m_id, topicSubscriptionID });
				
			}
		}
		catch (Exception ex)
		{
			if (message instanceof JMSObjectMessage)
			{
				try
				{
					logger.warn("Failed to publish message: " + ((JMSObjectMessage) message).getObject().getClass().getName());
				}
				catch (Exception exx)
				{
				}
			}
			logger.warn(ex.getMessage(),ex);
			// A SQLException from the rollback is ignored so that the original failure is the one
			// rethrown.
			try
			{
				if (worker != null)
					worker.rollbackTran();
			}
			catch (SQLException ignore)
			{				
			}
			throw new JMSException(ex.getMessage());
		}
		finally
		{
			if (worker != null)
				worker.close();
		}
		if (logger.isTraceEnabled()) logger.trace("Published message: "+ ((JMSObjectMessage) message).getObject().getClass()+"["+ ((JMSObjectMessage) message).getJMSMessageID()+"]");

		// Queue deliveries carry the saved event ID, while topic deliveries carry 0 because a
		// buffered topic event may not be saved yet.
		if (destination.m_subscribers.size() > 0)
		{
			JMSMessageConsumer subscriber = (JMSMessageConsumer) destination.m_subscribers.get(0);
			if (destination instanceof JMSQueue)
			{
				m_dispatchQueue.put(new JMSEvent(message, eventID, subscriber.m_subscriptionID, true));
			}
			else
			{
				m_dispatchQueue.put(new JMSEvent(message, 0, subscriber.m_subscriptionID, true));
			}
		}		
	}

}
