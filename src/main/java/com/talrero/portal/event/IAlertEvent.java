/*
 * Describes an alert for one principal, with a subject, text and HTML bodies, a content type and a
 * delivery-method mask, and lets code subscribe to such alerts either directly or through a named
 * queue. Listeners and QueueListeners both wrap an IListener in the same private Listener adapter,
 * which casts the untyped event and listener back to their real types and calls onEvent.
 */
package com.talrero.portal.event;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IAlertEvent extends INotifiableEvent {
	IThingID getPrincipalId();
	
	/**
	 * Delivery flags are distinct powers of two, so they can be combined: VIA_EMAIL |
	 * VIA_ALTERNATIVEMAIL gives 33, and a single method is tested with a bitwise AND.
	 */
	int VIA_EMAIL = 1;
	int VIA_ALTERNATIVEMAIL = 32;
	
	int getDeliveryMethods();
	
	String getSubject();
	String getTextBody();
	String getHtmlBody();
	String getContentType();
	
	interface IListener {
		void onEvent(IAlertEvent alert_event);
	}
	
	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IAlertEvent.IListener listener) {
				super(listener, IAlertEvent.class);
			}
			
			Listener() {
				super(IAlertEvent.class);
			}
			
			protected void onEvent(Object ev, Object listener) {
				((IAlertEvent.IListener)listener).onEvent((IAlertEvent)ev);
			}
		}
		
		public static void add(IAlertEvent.IListener listener) {
			add(new IAlertEvent.Listeners.Listener(listener));
		}
		
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new IAlertEvent.Listeners.Listener()));
		}
		
		public static void remove(IAlertEvent.IListener listener) {
			remove(listener, IAlertEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IAlertEvent.class);
		}
	}
	
	class QueueListeners extends IEvent.QueueListeners {
		public static void add(IAlertEvent.IListener listener, java.lang.String queue_name) {
			add(new IAlertEvent.Listeners.Listener(listener), queue_name);
		}
		
		public static void remove(IAlertEvent.IListener listener, java.lang.String queue_name) {
			remove(listener, IAlertEvent.class, queue_name);
		}
	}
}
