/*
 * Defines a JMS event that carries a Message, plus helpers that register its listeners in three
 * ways: ordinary listeners, synchronous listeners, and listeners bound to a named queue. Each
 * helper wraps the caller's listener in an adapter keyed by IJMSEvent.class. The adapter's onEvent
 * casts both the event and the listener back to their specific types before calling them.
 */
package com.talrero.rtl.msg.event;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

import javax.jms.Message;

public interface IJMSEvent extends IEvent
{
	Message getMessage();

	static public class Listeners extends IEvent.Listeners
	{
		static private class Listener extends IEvent.Listeners.Listener
		{
			Listener()
			{
				super(IJMSEvent.class);
			}
			Listener(IListener l)
			{
				super(l, IJMSEvent.class);
			}

			protected void onEvent(Object ev, Object listener)
			{
				((IListener) listener).onEvent((IJMSEvent) ev);
			}
		}

		static public void add(IListener l)
		{
			add(new Listener(l));
		}

		static public void instantiateOnEvent(Class<?> cls_listener)
		{
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}

		static public void remove(IListener l)
		{
			remove(l, IJMSEvent.class);
		}

		static public void remove(Class<?> cls_listener)
		{
			remove(cls_listener, IJMSEvent.class);
		}
	}

	static public class SynchronousListeners extends IEvent.SynchronousListeners
	{
		static private class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
		{
			SynchronousListener(ISynchronousListener ss)
			{
				super(ss, IJMSEvent.class);
			}

			/**
			 * Calls onSynchronousEvent rather than onEvent, so only an ISynchronousListener fits
			 * this path.
			 */
			protected void onEvent(Object ev, Object listener)
			{
				((ISynchronousListener) listener).onSynchronousEvent((IJMSEvent) ev);
			}
		}

		static public void add(ISynchronousListener s)
		{
			add(new SynchronousListener(s));
		}

		static public void remove(ISynchronousListener s)
		{
			remove(s, IJMSEvent.class);
		}
	}

	static public class QueueListeners extends IEvent.QueueListeners
	{
		static public void add(IJMSEvent.IListener l, String queueName)
		{
			// Reuses the Listeners.Listener adapter, so queue listeners are called through the
			// same IListener.onEvent as ordinary ones. Removal passes the queue name as well as
			// the event key.
			add(new Listeners.Listener(l), queueName);
		}

		static public void remove(IJMSEvent.IListener l, String queueName)
		{
			remove(l, IJMSEvent.class, queueName);
		}
	}

	static public interface IListener
	{
		void onEvent(IJMSEvent ev);
	}

	static public interface ISynchronousListener
	{
		void onSynchronousEvent(IJMSEvent ev);
	}

}
