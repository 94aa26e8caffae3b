/*
 * Registers and removes listeners for IMailUtilEvent through the inherited IEvent.Listeners
 * methods, passing IMailUtilEvent.class as the event key on every add and remove.
 */
package com.talrero.rtl.mail.event;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IMailUtilEvent extends IEvent
{

	static interface IListener
	{
		public void onEvent(IMailUtilEvent ev);
	}

	static public class Listeners extends IEvent.Listeners
	{
		static private class Listener extends IEvent.Listeners.Listener
		{
			Listener()
			{
				super(IMailUtilEvent.class);
			}
			Listener(IListener l)
			{
				super(l, IMailUtilEvent.class);
			}

			/**
			 * Casts the stored listener to IListener and the event to IMailUtilEvent before
			 * calling it, so anything registered under this key must implement IListener.
			 */
			protected void onEvent(Object ev, Object listener)
			{
				((IListener) listener).onEvent((IMailUtilEvent) ev);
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
			remove(l, IMailUtilEvent.class);
		}

		/**
		 * Removal by class passes the same IMailUtilEvent.class key the adapters pass when they
		 * are created.
		 */
		static public void remove(Class<?> cls_listener)
		{
			remove(cls_listener, IMailUtilEvent.class);
		}
	}
}
