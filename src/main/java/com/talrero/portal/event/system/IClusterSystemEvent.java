/*
 * Defines a cluster system event that exposes the properties it changed as a DifferenceMap, with
 * static helpers to register and remove plain and synchronous listeners in the inherited rtl event
 * registry. Each add wraps the typed listener in a private adapter bound to
 * IClusterSystemEvent.class. The adapter's onEvent casts the untyped event and listener back
 * before calling them. It extends INotifiableEvent rather than ISystemEvent and offers no queue
 * registration.
 */
package com.talrero.portal.event.system;

import com.talrero.rtl.util.obj.DifferenceMap;

public interface IClusterSystemEvent extends com.talrero.caf.event.INotifiableEvent {
    public interface IListener {
        public void onEvent(IClusterSystemEvent ev);
    }

    public interface ISynchronousListener {
        public void onSynchronousEvent(IClusterSystemEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners {
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener {
            Listener(IClusterSystemEvent.IListener listener) {
                super(listener, IClusterSystemEvent.class);
            }

            Listener() {
                super(IClusterSystemEvent.class);
            }

            protected void onEvent(Object ev, Object listener) {
                ((IListener) listener).onEvent((IClusterSystemEvent) ev);
            }

        }

        public static void add(IListener listener) {
            add(new Listener(listener));
        }

        /**
         * The listener class is registered instead of an object, paired with an adapter that wraps
         * nothing.
         */
        public static void instantiateOnEvent(Class<?> cls_listener) {
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener, new Listener()));
        }

        public static void remove(IListener listener) {
            remove(listener, IClusterSystemEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, IClusterSystemEvent.class);
        }

    }	
	
	public static class SynchronousListeners extends com.talrero.rtl.event.IEvent.SynchronousListeners {
		    private static class SynchronousListener extends com.talrero.rtl.event.IEvent.SynchronousListeners.SynchronousListener {
		        SynchronousListener(ISynchronousListener listener) {
		            super(listener, IClusterSystemEvent.class);
		        }
	
		        /**
		         * Dispatch goes to onSynchronousEvent, a different method from IListener.onEvent,
		         * so one class can implement both interfaces and register with each helper.
		         */
		        protected void onEvent(Object ev, Object listener) {
		            ((ISynchronousListener) listener).onSynchronousEvent((IClusterSystemEvent) ev);
		        }
	
		    }
	
		    public static void add(ISynchronousListener listener) {
		        add(new SynchronousListener(listener));
		    }
	
		    public static void remove(ISynchronousListener listener) {
		        remove(listener, IClusterSystemEvent.class);
		    }
	
	}	
    public DifferenceMap getUpdatedProperties();

}
