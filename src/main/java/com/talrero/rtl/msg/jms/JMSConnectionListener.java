package com.talrero.rtl.msg.jms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides handling of connection state
 * 
 */
public enum JMSConnectionListener
{
	INSTANCE;
	
	/**
	 * Read once at class load from a system property, default 50; a value that is not a number
	 * makes class initialisation fail.
	 */
	private static final int	MAX_LISTENERS;
	private List<IJMSConnectionEvent>	m_queueConnectionEventListeners;
	private List<IJMSConnectionEvent>	m_topicConnectionEventListeners;
	private Logger	logger;
	
	static
	{
		MAX_LISTENERS = Integer.parseInt(System.getProperty("com.talrero.jms.listeners.maxSize", "50"));
	}
	
	private JMSConnectionListener()
	{
		// Synchronized lists make single add and remove calls thread safe; the notification loops
		// below also lock the list for the whole iteration.
		m_queueConnectionEventListeners = Collections.synchronizedList(new ArrayList<IJMSConnectionEvent>());
		m_topicConnectionEventListeners = Collections.synchronizedList(new ArrayList<IJMSConnectionEvent>());
		logger = LoggerFactory.getLogger(this.getClass());
	}
	
	/**
	 * Add a topic connection listener to be alerted when the status of a JMS connection changes
	 * @param topicListener     The listener to add
	 */
	public void addTopicListener(IJMSConnectionEvent topicListener)
	{
		// The limit is checked before adding without holding the list lock, so concurrent adds can
		// go slightly past it. The same listener may be added more than once.
		if (validateListenerSize(m_topicConnectionEventListeners, topicListener))
		{
			m_topicConnectionEventListeners.add(topicListener);
		}
	}
	
	/**
	 * Add a queue connection listener to be alerted when the status of a JMS connection changes
	 * @param queueListener     The listener to add
	 */
	public void addQueueListener(IJMSConnectionEvent queueListener)
	{
		if (validateListenerSize(m_queueConnectionEventListeners, queueListener))
		{
			m_queueConnectionEventListeners.add(queueListener);
		}
	}
	
	/**
	 * Remove a given topic listener 
	 * @return True if the listener was successfully removed.
	 */
	public boolean removeTopicListener(IJMSConnectionEvent listener)
	{
		return m_topicConnectionEventListeners.remove(listener);
	}
	
	/**
	 * Remove a given queue listener
	 * @return True if the listener was successfully removed
	 */
	public boolean removeQueueListener(IJMSConnectionEvent listener)
	{
		return m_queueConnectionEventListeners.remove(listener);
	}
	
	/**
	 * Remove a given listener from all listening services
	 */
	public void removeListener(IJMSConnectionEvent listener)
	{
		// Removes only one occurrence from each list.
		removeQueueListener(listener);
		removeTopicListener(listener);
	}
	
	private boolean validateListenerSize(List<IJMSConnectionEvent> list, IJMSConnectionEvent topicListener)
	{
		// Over the limit the listener is dropped with a warning and the caller is not told.
		if (list.size() >= MAX_LISTENERS)
		{
			logger.warn("JMS Connection Listeners size exceeded! Size: " + MAX_LISTENERS  + " Unable to add class: " + topicListener.getClass().getName());
			return false;
		}
		return true;
	}
	
	/**
	 * Invoke onReconnect for all topic listeners
	 */
	protected void onReconnectTopic()
	{
		logger.info("JMS has reconnected to server for topics");
		onReconnectInvokeListeners( m_topicConnectionEventListeners );
	}

	/**
	 * Invoke onReconnect for all queue listeners
	 */
	protected void onReconnectQueue()
	{
		logger.info("JMS has reconnected to server for queues");
		onReconnectInvokeListeners( m_queueConnectionEventListeners );
	}
	
	/**
	 * Invoke onDisconnect for all topic listeners
	 */
	protected void onDisconnectTopic()
	{
		logger.warn("JMS has disconnected to server for topics");
		onDisconnectInvokeListeners( m_topicConnectionEventListeners );
	}

	/**
	 * Invoke onDisconnect for all queue listeners
	 */
	protected void onDisconnectQueue()
	{
		logger.warn("JMS has disconnected to server for queues");
		onDisconnectInvokeListeners( m_queueConnectionEventListeners );
	}
	
	private void onReconnectInvokeListeners(List<IJMSConnectionEvent> list)
	{
		// Holding the lock while calling listeners prevents ConcurrentModificationException, but a
		// listener that adds or removes itself from another thread during the callback will wait
		// until all listeners are done.
		synchronized(list)
		{
			for (IJMSConnectionEvent connEvent : list)
			{
				try
				{
					// Each listener is isolated, so one failure does not stop the others from
					// being notified.
					connEvent.onReconnect();
				}
				catch (Exception ex)
				{
					logger.warn("An error occured while invoking onReconnect for class: " + connEvent.getClass().getName(), ex);
				}
			}
		}
	}

	private void onDisconnectInvokeListeners(List<IJMSConnectionEvent> list)
	{
		synchronized(list)
		{
			for (IJMSConnectionEvent connEvent : list)
			{
				try
				{
					connEvent.onDisconnect();
				}
				catch (Exception ex)
				{
					logger.warn("An error occured while invoking onDisconnect for class: " + connEvent.getClass().getName(), ex);
				}
			}
		}
	}
}
