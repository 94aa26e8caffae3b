/*
 * Extends the portal event with a container id and a containee id, and supports only direct
 * asynchronous listeners. The adapter is registered under IPortal2ThingsEvent.class rather than
 * IPortalEvent.class, so subscribing here is a separate registration from subscribing to
 * IPortalEvent.
 */
package com.talrero.portal.event;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IPortal2ThingsEvent extends IPortalEvent {
	public IThingID getContainerID();
	public IThingID getContaineeID();

	interface IListener {
		void onEvent(IPortal2ThingsEvent event);
	}

	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IPortal2ThingsEvent.IListener listener) {
				super(listener, IPortal2ThingsEvent.class);
			}
			
			Listener() {
				super(IPortal2ThingsEvent.class);
			}
			
			protected void onEvent(Object ev, Object listener) {
				((IPortal2ThingsEvent.IListener)listener).onEvent((IPortal2ThingsEvent)ev);
			}
		}
		
		public static void add(IPortal2ThingsEvent.IListener listener) {
			add(new IPortal2ThingsEvent.Listeners.Listener(listener));
		}
		
		/**
		 * Registers by listener class; the argument-free adapter supplies only the event type and
		 * the cast.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new IPortal2ThingsEvent.Listeners.Listener()));
		}
		
		public static void remove(IPortal2ThingsEvent.IListener listener) {
			remove(listener, IPortal2ThingsEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IPortal2ThingsEvent.class);
		}
	}
}
