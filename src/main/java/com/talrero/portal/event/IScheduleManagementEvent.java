/*
 * Declares no data beyond the portal event it extends and serves as a distinct event type with its
 * own direct listeners, registered by instance or by class under IScheduleManagementEvent.class.
 * The private adapter casts each delivered event to IScheduleManagementEvent before calling the
 * subscriber's onEvent.
 */
package com.talrero.portal.event;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IScheduleManagementEvent extends IPortalEvent {
	interface IListener {
		void onEvent(IScheduleManagementEvent schedulemngmntEvent);
	}
	
	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IScheduleManagementEvent.IListener listener) {
				super(listener, IScheduleManagementEvent.class);
			}
			
			Listener() {
				super(IScheduleManagementEvent.class);
			}
			
			protected void onEvent(Object ev, Object listener) {
				((IScheduleManagementEvent.IListener)listener).onEvent((IScheduleManagementEvent)ev);
			}
		}
		
		public static void add(IScheduleManagementEvent.IListener listener) {
			add(new IScheduleManagementEvent.Listeners.Listener(listener));
		}
		
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new IScheduleManagementEvent.Listeners.Listener()));
		}
		
		public static void remove(IScheduleManagementEvent.IListener listener) {
			remove(listener, IScheduleManagementEvent.class);
		}

		/**
		 * Counterpart to instantiateOnEvent, taking the same listener class together with this
		 * event type.
		 */
		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IScheduleManagementEvent.class);
		}
	}
}
