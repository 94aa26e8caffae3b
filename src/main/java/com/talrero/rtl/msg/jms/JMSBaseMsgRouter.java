/*
 * Routes messages to named JMS destinations and keeps one JMSDestination per name in a shared
 * pool, creating each on first use through the subclass hook instantiateDestination. Every
 * publish, request, subscribe, unsubscribe and listener-count call goes through
 * acquireDestination, then hands the work to the pooled destination. The String- and
 * Serializable-body variants build the message first, copy typed headers into it with fillMessage
 * and then copy the correlation ID with fillJMSHeaders. JMS failures in publish and request are
 * logged and turned into a null or partly built return value rather than thrown. close and
 * disconnect empty the pool, and later calls build fresh destinations.
 */
package com.talrero.rtl.msg.jms;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.rtl.msg.IMsgRouter;
import com.talrero.rtl.msg.IMsgRouterConfig;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

import org.slf4j.Logger;

/**
 * Subclasses supply only instantiateDestination; pooling, header copying, error logging and the
 * sync/async subscribe choice all live here.
 */
public abstract class JMSBaseMsgRouter implements IMsgRouter, IMsgRouterConfig
{
	/**
	 * The logger is obtained with this.getClass(), so log output is attributed to the concrete
	 * subclass rather than to this base class.
	 */
	private Logger logger = LoggingUtils.getLogger("messaging", this.getClass());
	
	private boolean m_bAsyncSubscribe = false;
	private String m_connectionFactory;
    /**
     * Pool keyed by destination name; every read or write of it is done while holding the map's
     * own monitor.
     */
    private Map<String, JMSDestination> m_destinations = new HashMap<String, JMSDestination>();
	
	// used in context of asynchronous subscribe mode
	private Method m_subscribeMethod;
	
	protected JMSBaseMsgRouter()
	{
		init();
	}

	/**
	 * this() runs init first, so the explicit flag here overrides the system-property default:
	 * with the property "true" and asyncSubscribe false, the router ends up synchronous.
	 */
	protected JMSBaseMsgRouter(boolean asyncSubscribe)
	{
		this();
		setAsyncSubscribe(asyncSubscribe);
	}

	/**
	 * Releases pooled destinations if the router is garbage-collected without an explicit close.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}

	/**
	 * Closes all cached destinations and removes them from the pool.
	 * Destinations are created again on demand when the router is used later on.
	 */
	public void close()
	{
        // Each entry is closed and removed on its own, so an exception from one destination does
        // not stop the others from being closed.
        synchronized (m_destinations)
        {
            Iterator<JMSDestination> it = m_destinations.values().iterator();
            while (it.hasNext()) {
                try {
                    it.next().close();
                    it.remove();
                } catch (Exception e) {
                    // ignore this: no handling possible
                }
            }
            // An entry whose close threw skipped it.remove(), so this clear still drops it and
            // leaves the pool empty in every case.
            m_destinations.clear();
        }
	}

	@Override
	public void setAsyncSubscribe(boolean enable)
	{
		m_bAsyncSubscribe = enable;
	}
		
	@Override
	public boolean getAsyncSubscribe()
	{
		return m_bAsyncSubscribe;
	}
        
    @Override
    public void setConnectionFactory(String factory)
    {
        m_connectionFactory = factory;
    }

    @Override
    public String getConnectionFactory()
    {
        return m_connectionFactory;
    }

	protected void init()
	{
		try
		{
			// Looks up the public _subscribe(MessageListener, String, String) reflectively for
			// async mode; if the lookup throws, the exception is swallowed and the field stays
			// null.
			m_subscribeMethod = this.getClass().getMethod("_subscribe", new Class[]{MessageListener.class, String.class, String.class});
		}
		catch (Exception e)
		{
			// ignore
		}
		
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case;
		// any other value or absence keeps the current mode.
		if (Boolean.getBoolean("portal.jms.asynchronous.subscribe"))
		{
			setAsyncSubscribe(true);
			logger.debug("JMSBaseMsgRouter.init(), using asynchronous subscribe mode as default");
		}
	}

	/**
	 * Returns the given destination from the destination pool. If
	 * the destination does not exist then a new one is created.
	 * 
	 * @param dest the name of the request destination
	 * 
	 */
    protected JMSDestination acquireDestination(String dest)
    {
        JMSDestination jms;
        // The lock is held across instantiateDestination, so two threads asking for the same new
        // name get the same instance instead of two destinations.
        synchronized (m_destinations)
        {
            jms = m_destinations.get(dest);
            if (jms == null)
            {
                // If the subclass returns null, null is stored under that name, and the next
                // lookup treats it as missing and calls instantiateDestination again; callers
                // check for null for this case.
                jms = instantiateDestination(dest);
                m_destinations.put(dest, jms);
            }
        }

        return jms;
    }

	/**
	 * Returns a specific implementation of a JMSDestination
	 * 
	 * @param destination the destination name
	 */
	protected abstract JMSDestination instantiateDestination(String destination);

	/**
	 * Helper method to fill the given message with the given headers.
	 * In case of an error the remaining headers are skipped.
	 * 
	 * @param msg a Message to fill with headers
	 * @param headers HashMap of headers
	 */
	public static void fillMessage(Message msg, HashMap<String, Object> headers)
	{
		// A null header map is a no-op, so callers may pass null freely.
		if (headers == null)
		{
			return;
		}
		Set<String> keys = headers.keySet(); // for convenience
		Iterator<String> i = keys.iterator();
		String name = null;
		try
		{
            while (i.hasNext())
            {
                name = i.next();
                Object value = headers.get(name);
                // Entries with a null name or value are skipped, as are values of any type other
                // than String, Long, Boolean or Integer, such as Double.
                if (name != null && value != null)
                {
                    if (value instanceof String)
                    {
                        msg.setStringProperty(name, (String) value);
                    }
                    else if (value instanceof Long)
                    {
                        msg.setLongProperty(name, ((Long) value).longValue());
                    }
                    else if (value instanceof Boolean)
                    {
                        msg.setBooleanProperty(name, ((Boolean) value).booleanValue());
                    }
                    else if (value instanceof Integer)
                    {
                        msg.setIntProperty(name, ((Integer)value).intValue());
                    }
                }
            }
		}
		catch (JMSException e)
		{
			// ignore this
		}
	}

	/**
	 * Converts a JMSException message to a String object so that it is available for
	 * the logging engine which does not know about JMS exceptions, which can have
	 * multiple fields to store the errors in (i.e. two error messages are supported).
	 * The result contains the exception and its linked exception, each with its stack trace.
	 * 
	 * @param e the JMSException
	 * 
	 * @return a String with the complete error message from the JMSException
	 */

	public static String getErrorMessage(JMSException e)
	{
		// If e is null, nothing is appended here and the result is just "; no linked exception".
		StringBuffer error = new StringBuffer();
		if (e != null)
		{
			error.append(e.toString());
			error.append(", stack trace:").append(StringTools.getStackTrace(e));
		}
		Exception e2 = e == null ? null : e.getLinkedException();
		if (e2 != null)
		{
			error.append("; linked exception is ").append(e2.toString());
			error.append(", stack trace:").append(StringTools.getStackTrace(e2));
		}
		else
		{
			error.append("; no linked exception");
		}
		return error.toString();

	}

	/**
	 * Helper method to fill the given message with the given headers, but only some dedicated JMS Headers.
	 * 
	 * @param msg
	 * @param headers
	 * @throws JMSException
	 */
	public static void fillJMSHeaders(Message msg, HashMap<String, Object> headers) throws JMSException
	{
		if (headers == null)
		{
			return;
		}
		// Only JMSCorrelationID is copied from the map, and it must be a String; any other type
		// there makes this cast throw ClassCastException.
		String value = (String) headers.get("JMSCorrelationID");
		if (value != null)
		{
			msg.setJMSCorrelationID(value);
		}
		return;
	}

	/**
	 * @see IMsgRouter#publish(String, HashMap)
	 */
	@Override
	public Message publish(String destination, HashMap<String, Object> headers)
	{
        // The cast to String selects the text-message overload, so a header-only publish sends a
        // text message with a null body.
        return publish(destination, headers, (String)null); // an empty message
	}

	/**
	 * @see IMsgRouter#publish(String, HashMap, Serializable)
	 */
	@Override
	public Message publish(String destination, HashMap<String, Object> headers, Serializable body)
	{
        // msg is assigned as soon as the message is created, so if filling or publishing later
        // throws, the created but undelivered message is still returned; a non-null result does
        // not prove delivery.
        Message msg = null;
        try
        {
            JMSDestination jms = acquireDestination(destination);
            if (jms != null)
            {
                // fillMessage runs before fillJMSHeaders, and a JMSException inside fillMessage is
                // swallowed, so the correlation ID is still set even when property copying stopped
                // early.
                msg = jms.createObjectMessage(body);
                fillMessage(msg, headers);
                fillJMSHeaders(msg, headers);
                jms.publish(msg);
            }
            else
            {
                if (logger.isWarnEnabled())
                {
                    logger.warn("JMSBaseMsgRouter.publish() Unable to publish to destination " + destination + "\n\r No destination with that name was found.");
                }
            }
        }
        catch (JMSException e)
        {
            if (logger.isWarnEnabled())
            {
                logger.warn("JMSBaseMsgRouter.publish() Unable to publish to destination " + destination + "\n\r JMS error is: " + getErrorMessage(e) + "stack: " + StringTools.getFullStackTrace(e));
            }
        }
        // The result is null when no destination exists or when creating the message failed.
        return msg;
	}

	/**
	 * @see IMsgRouter#publish(String, HashMap, String)
	 */
	@Override
	public Message publish(String destination, HashMap<String, Object> headers, String body)
	{
		Message msg = null;
        try
        {
            JMSDestination jms = acquireDestination(destination);
        	if (jms != null)
        	{
        		msg = jms.createTextMessage(body);
        		fillMessage(msg, headers);
        		fillJMSHeaders(msg, headers);
        		jms.publish(msg);
        	}
        	else
        	{
	            if (logger.isWarnEnabled())
	            {
	                logger.warn("Unable to publish to destination " + destination + " No destination with that name was found.");
	            }
        	}
        }
        catch (JMSException e)
        {
            if (logger.isWarnEnabled())
            {
                logger.warn("Unable to publish to destination " + destination + " A JMS error occurred." + getErrorMessage(e));
            }
        }
		return msg;
	}

	/**
	 * @see IMsgRouter#publish(String, Message)
	 */
	@Override
	public Message publish(String destination, Message msg)
	{
        try
        {
            JMSDestination jms = acquireDestination(destination);
        	if (jms != null)
        	{
        		// The caller's message is sent as is; no headers are applied in this overload.
        		jms.publish(msg);
        	}
        	else
        	{
	            if (logger.isWarnEnabled())
	            {
	                logger.warn("Unable to publish to destination " + destination + " No destination with that name was found.");
	            }
        	}
        }
        catch (JMSException e)
        {
            if (logger.isWarnEnabled())
            {
                logger.warn("Unable to publish(msg) to destination " + destination + " A JMS error occurred." + getErrorMessage(e), e);
            }
        }
		// The caller's own message is returned whether or not publishing succeeded.
		return msg;
	}

	/**
	 * @see IMsgRouter#request(String, HashMap, Serializable)
	 */
	@Override
	public Message request(String destination, HashMap<String, Object> headers, Serializable body)
	{
		Message msg = null;
		Message response = null;
        try
        {
            JMSDestination jms = acquireDestination(destination);
        	if (jms != null)
        	{
        		msg = jms.createObjectMessage(body);
        		fillMessage(msg, headers);
        		fillJMSHeaders(msg, headers);
        		// Unlike publish, the return value is the reply from the destination, not the sent
        		// message; it is null on any failure.
        		response = jms.request(msg);
        	}
        	else
        	{
                if (logger.isWarnEnabled())
                {
                    logger.warn("Unable to send request to destination " + destination + " No destination with that name was found.");
                }
        	}
        }
        catch (JMSException e)
        {
            if (logger.isWarnEnabled())
            {
                logger.warn("Unable to send request to destination " + destination + " A JMS error occurred." + getErrorMessage(e));
            }
        }
		return response;
	}

	/**
	 * @see IMsgRouter#request(String, HashMap, String)
	 */
	@Override
	public Message request(String destination, HashMap<String, Object> headers, String body)
	{
		Message msg = null;
		Message response = null;
		try
		{
			JMSDestination jms = acquireDestination(destination);
			if (jms != null)
			{
				msg = jms.createTextMessage(body);
				fillMessage(msg, headers);
				fillJMSHeaders(msg, headers);
				response = jms.request(msg);
			}
			else
			{
				if (logger.isWarnEnabled())
				{
					logger.warn("Unable to send request to destination " + destination + " No destination with that name was found.");
				}
			}
		}
		catch (JMSException e)
		{
			if (logger.isWarnEnabled())
			{
				logger.warn("Unable to send request to destination " + destination + " A JMS error occurred." + getErrorMessage(e));
			}
		}
		return response;
	}

	/**
	 * @see IMsgRouter#request(String, Message)
	 */
	@Override
	public Message request(String destination, Message msg)
	{
		Message response = null;
        try
        {
            JMSDestination jms = acquireDestination(destination);
        	if (jms != null)
        	{
        		response = jms.request(msg);
        	}
        	else
        	{
	            if (logger.isWarnEnabled())
	            {
	                logger.warn("Unable to send request to destination " + destination + " No destination with that name was found.");
	            }
        	}
        }
        catch (JMSException e)
        {
            if (logger.isWarnEnabled())
            {
                logger.warn("Unable to send request to destination " + destination + " A JMS error occurred." + getErrorMessage(e));
            }
        }
		return response;
	}

	/**
	 * @see IMsgRouter#request(String, Message, long, int)
	 */
	@Override
	public Iterator<Message> request(String destination, Message msg, long timeout, int maxMessages)
	{
		Iterator<Message> responses = null;
        try
        {
            JMSDestination jms = acquireDestination(destination);
        	if (jms != null)
        	{
				// Waiting and collecting replies are left to the destination, which receives the
				// timeout and maxMessages values unchanged; the result is null on failure.
				responses = jms.request(msg, timeout, maxMessages);
        	}
        	else
        	{
	            if (logger.isWarnEnabled())
	            {
	                logger.warn("Unable to send request to destination " + destination + " No destination with that name was found.");
	            }
        	}
        }
        catch (JMSException e)
        {
            if (logger.isWarnEnabled())
            {
                logger.warn("Unable to send request to destination " + destination + " A JMS error occurred." + getErrorMessage(e));
            }
        }
		return responses;
	}

	/**
	 * @see IMsgRouter#requestNoWait(String, Message)
	 */
	@Override
	public MessageConsumer requestNoWait(String destination, Message msg)
	{
		MessageConsumer responses = null;
        try
        {
            JMSDestination jms = acquireDestination(destination);
        	if (jms != null)
        	{
				// The consumer is returned so the caller can read replies later; it is null if no
				// destination exists or a JMSException occurs.
				responses = jms.requestNoWait(msg);
        	}
        	else
        	{
	            if (logger.isWarnEnabled())
	            {
	                logger.warn("Unable to send request to destination " + destination + " No destination with that name was found.");
	            }
        	}
        }
        catch (JMSException e)
        {
            if (logger.isWarnEnabled())
            {
                logger.warn("Unable to send request to destination " + destination + " A JMS error occurred." + getErrorMessage(e));
            }
        }
		return responses;
	}

	/**
	 * @see IMsgRouter#subscribe(MessageListener, String)
	 */
	@Override
	public void subscribe(MessageListener listener, String destination)
	{
		subscribe(listener, destination, null);
	}

	/**
	 * @see IMsgRouter#subscribe(MessageListener, String, String)
	 */
	@Override
	public void subscribe(MessageListener listener, String destination, String selector)
	{
		try
		{
			// In async mode the listener, destination and selector are packed in the order
			// _subscribe declares its parameters, because the reflected method is invoked with
			// this array.
			if (m_bAsyncSubscribe)
			{
				Object[] params = new Object[3];
				params[0] = listener;
				params[1] = destination;
				params[2] = selector;
				// The router, the reflected _subscribe method and its arguments are handed to
				// QueueAMethod; any exception thrown while constructing it is caught below and
				// logged.
				new QueueAMethod(this, m_subscribeMethod, params);
			}
			else
			{
				// In sync mode any failure thrown by _subscribe, including a missing destination,
				// ends up in the catch below and is logged, not rethrown.
				_subscribe(listener, destination, selector);
			}
		}
		catch (Exception ex)
		{
			logger.error("JMSBaseMsgRouter.subscribe() failed for listener " + listener.getClass().getName(), ex);
		}
	}

	/**
	 * @see #subscribe(MessageListener, String, String)
	 */
	public synchronized void _subscribe(MessageListener listener, String destination, String selector) throws Exception
	{
		try
		{
			// synchronized on the router serialises subscriptions, while the pool lookup takes the
			// separate m_destinations lock.
			JMSDestination jms = acquireDestination(destination);
			if (jms == null)
			{
				if (logger.isWarnEnabled()) {
					logger.warn("Unable to subscribe to destination " + destination + " No destination with that name was found.");
				}
				// Thrown so that the caller's catch logs an error; in sync mode subscribe catches
				// it.
				throw new Exception("Unable to subscribe to destination " + destination);
			}
			jms.subscribe(listener, selector);
		}
		catch (JMSException e)
		{
			if (logger.isWarnEnabled()) {
				logger.warn("Unable to subscribe to destination " + destination + " A JMS error occurred." + getErrorMessage(e), e);
			}
			// Rethrown after logging so the failure also reaches subscribe's handler.
			throw e;
		}
	}

	/**
	 * @see IMsgRouter#unsubscribe(MessageListener, String)
	 */
	@Override
	public void unsubscribe(MessageListener listener, String destination)
	{
		// Like getListenerCount, this creates and pools the destination if it did not exist yet.
		JMSDestination jms = acquireDestination(destination);
		if (jms != null)
		{
			jms.unsubscribe(listener);
            if (logger.isWarnEnabled())
            {
                logger.info("removed listener from " + destination);
            }
		}
		else
		{
            if (logger.isWarnEnabled())
            {
                logger.warn("Unable to unsubscribe to destination " + destination + " No destination with that name was found.");
            }
		}
	}

	/**
	 * @see IMsgRouter#getListenerCount(String)
	 */
	@Override
	public int getListenerCount(String destination)
	{
		// Asking for a count creates the destination as a side effect; 0 is returned only when the
		// subclass gives no destination.
		JMSDestination jms = acquireDestination(destination);
		return jms == null ? 0 : jms.getListenerCount();
	}

	/**
	 * Removes the named destination from the pool and closes it.
	 */
	@Override
	public void disconnect(String name)
	{
		try {
            JMSDestination dest;
            // Only the removal holds the pool lock; the close below runs outside it so other
            // threads can use the pool meanwhile, and a later call with this name builds a new
            // destination.
            synchronized (m_destinations)
            {
                dest = m_destinations.remove(name);
            }
            // An unknown name is a no-op; an exception from closing is logged as a warning and not
            // rethrown.
            if (dest != null) {
                dest.close();
            }
		} catch (Exception e) {
			if (logger.isWarnEnabled()) {
				logger.warn("JMSBaseMsgRouter.close(): " + e.getMessage(), e);
			}
		}
	}

}
