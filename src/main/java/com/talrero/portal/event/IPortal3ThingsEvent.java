/*
 * Adds source and destination container ids to the two-thing event, and offers its own direct
 * listener registration keyed to IPortal3ThingsEvent.class.
 */
package com.talrero.portal.event;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IPortal3ThingsEvent extends IPortal2ThingsEvent {
	public IThingID getSrcContainerID();
	public IThingID getDstContainerID();

	/**
	 * This IListener hides the inherited IPortal2ThingsEvent.IListener inside this interface,
	 * which is why the code below spells out IPortal3ThingsEvent.IListener. Listeners.add here
	 * accepts only this type, so a listener for the parent type goes through
	 * IPortal2ThingsEvent.Listeners.
	 */
	interface IListener {
		void onEvent(IPortal3ThingsEvent event);
	}
	
	class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IPortal3ThingsEvent.IListener listener) {
				super(listener, IPortal3ThingsEvent.class);
			}
			
			Listener() {
				super(IPortal3ThingsEvent.class);
			}
			
			protected void onEvent(Object ev, Object listener) {
				((IPortal3ThingsEvent.IListener)listener).onEvent((IPortal3ThingsEvent)ev);
			}
		}
		
		public static void add(IPortal3ThingsEvent.IListener listener) {
			add(new IPortal3ThingsEvent.Listeners.Listener(listener));
		}

		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new IPortal3ThingsEvent.Listeners.Listener()));
		}
	
		public static void remove(IPortal3ThingsEvent.IListener listener) {
			remove(listener, IPortal3ThingsEvent.class);
		}
	
		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IPortal3ThingsEvent.class);
		}
	}
}
