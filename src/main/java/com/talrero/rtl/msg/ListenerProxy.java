/*
 * Wraps a MessageListener so that each message is handled under the library class loader and
 * passes through an optional IMessageFilter before it reaches the wrapped listener. Each new proxy
 * takes the static default filter, and a per-proxy filter can replace it later. showClassLoader
 * renders class loader chains as text for diagnostics.
 */
package com.talrero.rtl.msg;

import com.talrero.rtl.util.ObjectUtil;

import javax.jms.Message;
import javax.jms.MessageListener;

public class ListenerProxy implements MessageListener
{
	static IMessageFilter s_defaultFilter = null;

	MessageListener m_listener;
	String m_selector;
	/**
	 * Copied when the proxy is constructed, so a later change to the default does not reach
	 * existing proxies.
	 */
	IMessageFilter m_filter = s_defaultFilter;

	static public synchronized void setDefaultMessageFilter(IMessageFilter filter)
	{
		s_defaultFilter = filter;
	}
	static public IMessageFilter getDefaultMessageFilter()
	{
		return s_defaultFilter;
	}
	public ListenerProxy(MessageListener listener, String selector)
	{
		m_listener = listener;
	}
	public ListenerProxy(MessageListener listener)
	{
		m_listener = listener;
	}

	public void setMessageFilter(IMessageFilter filter)
	{
		m_filter = filter;
	}
	public IMessageFilter getMessageFilter()
	{
		return m_filter;
	}

	public MessageListener getMessageListener()
	{
		return m_listener;
	}

	public String getSelector()
	{
		return m_selector;
	}

	public void setSelector(String value)
	{
		m_selector = value;
	}

	public void onMessage(Message msg)
	{
		try{
			//Switch the current thread's context class loader to the library's class loader
			Thread.currentThread().setContextClassLoader(ObjectUtil.getClassLoader());
			if (m_filter != null)
				msg = m_filter.onMessage(msg);
			m_listener.onMessage(msg);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String showClassLoader(String prefix_string)
    {
   		StringBuffer buf = new StringBuffer(prefix_string);

   		Thread t = Thread.currentThread();
   		buf.append(": thread ").append(t.getName()).append("; class loader ");

   		ClassLoader t_cl = t.getContextClassLoader();
   		ClassLoader cl = t_cl;

   		
   		while (cl != null)
   		{
   			buf.append(cl.getClass().getName()).append(" --> ");
   			cl = cl.getParent();
   		}
   		buf.append("system class loader: ");
   		cl = ClassLoader.getSystemClassLoader();
   		while (cl != null)
   		{
   			buf.append(" --> ").append(cl.getClass().getName());
   			cl = cl.getParent();
   		}

    	return buf.toString();
    }
}
