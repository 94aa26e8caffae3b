package com.talrero.portal.event.install;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * This event is used to deploy/undeploy components.
 */
public interface IComponentDeploymentEvent extends IEvent {

	/**
	 * ACTION_UNKNOWN is -1, so that it can never collide with a real action. Real actions start at
	 * 0.
	 */
	public static final int ACTION_UNKNOWN = -1;
	public static final int ACTION_DEPLOY = 0;
	public static final int ACTION_UNDEPLOY = 1;

	/**
	 * Gets the action which the event represents.
	 * @return See the list of constants in this class.
	 */
	int getAction();
	/**
	 * Gets the name of the component which the event represents.
	 * @return The component name.
	 */
	String getComponentName();
	/**
	 * Gets the name of the local path of the component which the event represents.
	 * @return The path of the component.
	 */
	String getComponentSourceLocation();
	
	/**
	 * Gets the component deployable package.
	 * @return The content of the component.
	 */
	public byte[] getComponentDeployablePackage();

	public static class Listeners extends IEvent.Listeners {
		private static class Listener extends IEvent.Listeners.Listener {
			/**
			 * This takes the generic IEvent.IListener instead of a type-specific one. The cast in
			 * onEvent is therefore only to the event type, and the listener gets an
			 * IComponentDeploymentEvent typed as IEvent.
			 */
			Listener(IEvent.IListener listener) {
				super(listener, IComponentDeploymentEvent.class);
			}
			Listener() {
				// Template used only by instantiateOnEvent. ClassEvListener provides the listener
				// object at dispatch time.
				super(IComponentDeploymentEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IEvent.IListener)listener).onEvent((IComponentDeploymentEvent)ev);
			}
		}

		/**
		 * Adds a listener of an object that implements an IListener interface. Will subsequently receive events as
		 * described by this interface and any of its parent interfaces. Be sure to call
		 * <code>IEvent.Listener.remove</code> when the listener should no longer receive events.
		 * This is functionally equivalent to adding a listener to all the parent event interfaces.
		 */
		public static void add(IEvent.IListener listener) {
			add(new IComponentDeploymentEvent.Listeners.Listener(listener));
		}
		/**
		 * Instantiates objects of the <code>cls_listener</code> type and add them as event listeners.
		 */
		public static void instantiateOnEvent(Class<?> cls_listener) {
			add(new BaseListeners.ClassEvListener(cls_listener, new IComponentDeploymentEvent.Listeners.Listener()));
		}
		/**
		 * Removes a listener of an object that implements an IListener interface.
		 * You must always call this method if add has been called.
		 * This is functionally equivalent to removing a listener from all the parent event interfaces.
		 */
		public static void remove(IEvent.IListener listener) {
			// The key is the listener together with IComponentDeploymentEvent.class. A listener
			// added under another event type is not affected.
			remove(listener, IComponentDeploymentEvent.class);
		}
		/**
		 * Removes the listener registered for the <code>cls_listener</code> type.
		 */
		public static void remove(Class<?> cls_listener) {
			remove(cls_listener, IComponentDeploymentEvent.class);
		}
	}

	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			/**
			 * ISynchronousListener here resolves to this interface's nested type, declared at the
			 * bottom of the file, not to IEvent's.
			 */
			SynchronousListener(ISynchronousListener listener) {
				super(listener, IComponentDeploymentEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((ISynchronousListener)listener).onSynchronousEvent((IComponentDeploymentEvent)ev);
			}
		}

		public static void add(ISynchronousListener listener) {
			add(new IComponentDeploymentEvent.SynchronousListeners.SynchronousListener(listener));
		}
		public static void remove(ISynchronousListener listener) {
			remove(listener, IComponentDeploymentEvent.class);
		}
	}

	public static class QueueListeners extends IEvent.QueueListeners {
		public static void add(IEvent.IListener listener, String queue_name) {
			// Queue delivery reuses the pub-sub wrapper. The queue_name must match on remove.
			add(new IComponentDeploymentEvent.Listeners.Listener(listener), queue_name);
		}

		public static void remove(IEvent.IListener listener, String queue_name) {
			remove(listener, IComponentDeploymentEvent.class, queue_name);
		}
	}

	public interface ISynchronousListener {
		public void onSynchronousEvent(IComponentDeploymentEvent ev);
	}

}
