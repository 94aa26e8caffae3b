/*
 * Declares the event raised when a directory service, attribute provider or role provider is
 * modified, added or removed, exposing an action code and the affected thing ID. Unlike the
 * principal events, it extends INotifiableEvent directly. Its static helpers wrap typed callbacks
 * in adapters bound to IDirServiceEvent.class and register them as plain, synchronous or queued
 * listeners. On delivery, each adapter casts the objects back and calls the typed method.
 */
package com.talrero.portal.event.dir;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * Indicates that a directory service, attribute provider or role provider has been modified, added or removed.
 */
public interface IDirServiceEvent extends INotifiableEvent  {
	/**
	 * The action codes and the kind codes below both use 0 to 2, so MODIFIED equals DIR_SERVICE,
	 * ADDED equals ATTR_PROVIDER and REMOVED equals ROLE_PROVIDER. An int by itself does not show
	 * which group it belongs to, so compare it only against its own group.
	 */
	public static final int MODIFIED = 0;
	public static final int ADDED = 1;
	public static final int REMOVED = 2;
	
	public static final int DIR_SERVICE = 0;
	public static final int ATTR_PROVIDER = 1;
	public static final int ROLE_PROVIDER = 2;
	
	public int getDirServiceAction();
	public IThingID getDirServiceID();
	
	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, IDirServiceEvent.class);
			}
			Listener() {
				super(IDirServiceEvent.class);
			}

			/**
			 * Both casts throw a ClassCastException when either delivered object has the wrong
			 * type.
			 */
			@Override protected void onEvent(final Object ev, final Object l) {
				((IListener) l).onEvent((IDirServiceEvent) ev);
			}
		}

		public static void add(final IListener listener) {
			// This resolves to the inherited IEvent.Listeners.add, because a Listener is not an
			// IListener.
			Listeners.add(new Listener(listener));
		}
		public static void instantiateOnEvent(Class<?> cls_listener) {
			Listeners.add(new BaseListeners.ClassEvListener(cls_listener,new Listener()));
		}

		public static void remove(final IListener listener) {
			Listeners.remove(listener, IDirServiceEvent.class);
		}
		public static void remove(final Class<?> cls_listener) {
			Listeners.remove(cls_listener, IDirServiceEvent.class);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(ISynchronousListener listener) {
				super(listener, IDirServiceEvent.class);
			}

			/**
			 * The synchronous adapter forwards to onSynchronousEvent, not to onEvent.
			 */
			@Override protected void onEvent(final Object ev, final Object l) {
				((ISynchronousListener) l).onSynchronousEvent((IDirServiceEvent) ev);
			}
		}

		public static void add(final ISynchronousListener listener) {
			SynchronousListeners.add(new SynchronousListener(listener));
		}

		public static void remove(final ISynchronousListener listener) {
			SynchronousListeners.remove(listener, IDirServiceEvent.class);
		}
	}

  public static class QueueListeners extends IEvent.QueueListeners {
    public static void add(final IListener listener, String queue_name) {
      // This reuses the private adapter from the sibling Listeners class, which Java permits
      // inside one top-level interface.
      QueueListeners.add(new Listeners.Listener(listener), queue_name);
    }

    public static void remove(final IListener listener, String queue_name) {
      QueueListeners.remove(listener, IDirServiceEvent.class, queue_name);
    }
  }

	public interface ISynchronousListener {
		public void onSynchronousEvent(IDirServiceEvent event);
	}

	public interface IListener {
		public void onEvent(IDirServiceEvent event);
	}
}
