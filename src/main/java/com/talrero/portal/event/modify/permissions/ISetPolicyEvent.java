/*
 * Declares the event for setting or removing a policy, which exposes an action code and the
 * affected policy's IThingID on top of the inherited recursive flag. It supplies registration
 * helpers for plain, queued and synchronous listeners keyed on ISetPolicyEvent.class. Each helper
 * wraps the typed callback in a private adapter and hands it to the inherited IEvent registry.
 * When the registry later calls the adapter, the adapter casts the untyped event and listener back
 * and invokes the typed method.
 */
package com.talrero.portal.event.modify.permissions;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/** Event fired when setting/removing/changing Policy */
public interface ISetPolicyEvent extends IPermissionsEvent {
	/** Action which could not be recognized */
	int ACTION_UNKNOWN = -1;
	/** Action set */
	int ACTION_SET = 0;
	/** Action remove */
	int ACTION_REMOVE = 1;

	/**
	 * @return action which is executed on given policy ({@link #ACTION_SET} or {@link #ACTION_REMOVE}).
	 */
	int getAction();

	/**
	 * @return ID of the policy which is set/removed/changed.
	 */
	IThingID getPolicyID();

	/**
	 * This IListener hides the inherited IPermissionsEvent.IListener, so within this interface the
	 * name refers to the policy-specific callback.
	 */
	interface IListener {
		void onEvent(ISetPolicyEvent a_ev);
	}

	public static class Listeners extends IEvent.Listeners {
		public static void instantiateOnEvent(Class<?> cls_listener) {
			// Class-based registration: the adapter is built without a target and carries only
			// ISetPolicyEvent.class, and the ClassEvListener ties it to cls_listener.
			add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
		}

		public static void add(IListener listener) {
			add(new Listener(listener));
		}

		public static void remove(IListener listener) {
			remove(listener, ISetPolicyEvent.class);
		}

		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, ISetPolicyEvent.class);
		}

		private static class Listener extends IEvent.Listeners.Listener {
			Listener(IListener listener) {
				super(listener, ISetPolicyEvent.class);
			}

			Listener() {
				super(ISetPolicyEvent.class);
			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				IListener li = (IListener) listener;
				li.onEvent((ISetPolicyEvent) a_ev);
			}
		}
	}

	interface ISynchronousListener {
		void onSynchronousEvent(ISetPolicyEvent a_ev);
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IListener listener, String queue_name) {
			// Reuses the private plain adapter from Listeners and passes queue_name along to
			// choose the queue.
			add(new Listeners.Listener(listener), queue_name);
		}

		public static void remove(IListener listener, String queue_name) {
			remove(listener, ISetPolicyEvent.class, queue_name);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		public static void add(ISynchronousListener listener) {
			add(new SynchronousListener(listener));
		}

		public static void remove(ISynchronousListener listener) {
			// Removes by the caller's own synchronous listener object and the event class, not by
			// the adapter that add created.
			remove(listener, ISetPolicyEvent.class);
		}

		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {

			SynchronousListener(ISynchronousListener listener) {
				super(listener, ISetPolicyEvent.class);

			}

			@Override
			protected void onEvent(Object a_ev, Object listener) {
				ISynchronousListener li = (ISynchronousListener) listener;
				// Throws ClassCastException if the registry hands this adapter an event or
				// listener of another type.
				li.onSynchronousEvent((ISetPolicyEvent) a_ev);
			}
		}
	}
}
