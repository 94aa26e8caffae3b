package com.talrero.rtl.logging;

import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.rtl.msg.jms.JMSProvider;
import com.talrero.rtl.msg.jms.JMSQueue;
import com.talrero.rtl.util.PerfUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.jms.Message;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.status.StatusLogger;

@Plugin(name = "QueueJMSAppender", category = "Core", elementType = "appender")
public class QueueJMSAppender extends AbstractAppender  {
	public static final String QUEUE_NAME_OPTION = "QueueBindingName"; 
	public static final String PERF_TOKEN_NAME = "logEventPublisher";
	
	/**
	 * The layout is cast to the raw type only to satisfy the superclass constructor signature.
	 */
	protected QueueJMSAppender(String name, Filter filter, Layout<? extends Serializable> layout) {
		super(name, filter, (Layout) layout);
		m_perfToken = PerfUtil.actionInit("Log", PERF_TOKEN_NAME);
	}

    /**
     * Queue the log events are published to
     */
    private JMSQueue m_jmsQueue = null;    
    /**
     * Holds the name of the JNDI binding representing the JMS name.
    */
    private String m_queueName = null;


	private volatile boolean m_isReady = false;
    /**
     * Indicates if currently doing JMS loading
     */
    private boolean m_doingJMS = false;
    /**
     * Buffers messages till can begin publish
     */
    private ArrayList<LogEvent> m_eventList = null;
    /**
     * Gets an instance we can use to log performance
     */
    private Object m_perfToken = null;

    /** Provide a dummy object to lock on */
    private Object m_looping_thread_lock = new Object();
    /** Used to detect that publishing a JMS message is looping back into this appender */
    private int m_loop_count = 0;
    private final static int LOOP_COUNT_THRESHOLD = 1;
    
    
    private boolean m_isEnabled = true;
    
    /**
     * Sets the JMSDestination 
     * @param value  Must be a valid JNDI binding containing the JMS name returned when retrieve remote 
     * 				 handle representing the JMS
    */
	public void setQueueName(String value)
	{
		m_queueName = value;
	}
    /**
     * Gets the JMS name
     * @return A value that can be used with to lookup the JMS in JNDI
    */
	public String getQueueName()
	{
		return m_queueName;
	}

	public void setIsReady(boolean value)
	{
		m_isReady = value;
	}

	public boolean isReady()
	{
		return m_isReady;
	}

	public void activateJMSConnection()
	{
		// With no connected provider the appender stays not ready, so append keeps buffering and
		// retries activation on the next event.
		if ( JMSProvider.getJMSProvider() == null || ! JMSProvider.getJMSProvider().isConnected() ) {
			setIsReady(false);
			return;
		}
		
		IClusterProvider cp = PortalSystem
				.getComponentProvider(IClusterProvider.class);
		
		// On a non-clustered system the appender turns itself off for good, so append and both
		// publish methods return at once and buffered events are never sent.
		m_isEnabled = cp.isClustered();
		if( ! m_isEnabled ) {
			// don't need to try to do anything else, just return
			return;
		}
	
		try
		{
			// Always set ready to false when manipulating
			// JMS structures to prevent reentry.
			setIsReady(false);
			m_jmsQueue = new JMSQueue(getQueueName());
			setIsReady(true);	
		}
        catch(Exception e)
        {
        	setIsReady(false);
            getHandler().error("Error while activating options for appender named [" + getName() + "].", e);
            if ( m_jmsQueue != null ) {
				m_jmsQueue.close();
				m_jmsQueue = null;
            }
        }
        
	}

	
    protected boolean checkEntryConditions()
    {
        return true;
    }
    
	@Override 
	public void stop()
	{
		super.stop();
		if ( m_jmsQueue != null ) {
			m_jmsQueue.close();
			m_jmsQueue = null;
		}
		
	}
	
	public void publishEvent(LogEvent event )
	{
		
		if (! m_isEnabled) {
			return;
		}
		
		// The same thread can re-enter this monitor, which is how a publish that logs back into
		// this appender gets counted instead of deadlocking.
		synchronized ( m_looping_thread_lock ) {
			// The post-increment compares the old count, so the first nested call (count 1) only
			// warns and deeper ones are dropped silently; the decrement below always runs, keeping
			// the count balanced.
			if ( m_loop_count++ == LOOP_COUNT_THRESHOLD ) {
				Logger logger = StatusLogger.getLogger();
				
		    	logger.warn("QueueJMSAppender: looping detected, logging event: " + event.getMessage());
			}
			else if ( m_loop_count <= LOOP_COUNT_THRESHOLD ) {
				try {
			    	PerfUtil.actionStart(m_perfToken);
					// Create a JMS message from the event
			        Message msg = m_jmsQueue.createObjectMessage(event);
			        m_jmsQueue.publish(msg);
		        }
		        catch(Exception e)
		        {
		            // A failed publish drops the queue and clears ready, so the next append
		            // activates a new queue and buffers in the meantime.
		            getHandler().error("Could not publish message in QueueJMSAppender [" + getName() + "].", e);
					setIsReady(false);
					if ( m_jmsQueue != null ) {
						m_jmsQueue.close();
						m_jmsQueue = null;
					}
		        }
		        finally {
		        	PerfUtil.actionEnd(m_perfToken);
		        }
			}
			m_loop_count--;
		}
	}
	
	/**
	 * Clear internal list of entries created while trying to initialize JMS provider
	 */
	public synchronized void publishEventList()
	{
		
		if (! m_isEnabled) {
			return;
		}
		
		if ( m_eventList == null ) {
			return;
		}
		LogEvent thisEvent = null;
		// Each event goes through publishEvent, so a failure partway leaves later events to be
		// published with no queue, and they are still cleared below.
		Iterator<LogEvent> iterEvents = getEventList().iterator();
		
		while ( iterEvents.hasNext() ) {
			thisEvent = iterEvents.next();
			this.publishEvent(thisEvent);
		}
		m_eventList.clear();
		m_eventList = null;
	}
	
	
	
    /**
     * Called to log a message to the JMS instance
     * @param event Contains the information to log
     */
	@Override
	public void append(LogEvent event) {
		if (! m_isEnabled) {
			return;
		}
		
		// Until the queue exists, events are buffered; once activation succeeds the buffer is
		// drained first so earlier events are published before this one.
		if ( ! isReady() ) {
			synchronized ( this ) {
				// Prevent reentry
				if ( ! isReady() && ! m_doingJMS ) {
					m_doingJMS = true;
					activateJMSConnection();
					m_doingJMS = false;
				}
				if ( ! isReady() ) {
					getEventList().add(event);
				} else {
					publishEventList();
					publishEvent(event);
				}
			}
		}
		else {
			publishEvent(event);
		}
	}
	
	
	private ArrayList<LogEvent> getEventList()
	{
		if ( m_eventList == null ) {
			m_eventList = new ArrayList<LogEvent>();
		}
		return m_eventList;
	}
}
