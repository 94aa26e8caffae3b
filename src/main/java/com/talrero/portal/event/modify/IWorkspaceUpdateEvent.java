/*
 * Extends the update event with a workspace ID and declares only a synchronous registry. A typed
 * listener is wrapped in an adapter tied to IWorkspaceUpdateEvent.class, whose onEvent casts both
 * arguments and calls onSynchronousEvent.
 */
package com.talrero.portal.event.modify;

import com.talrero.rtl.event.IEvent;

/**
 * This event contains information about a modify(update) events.
 */
public interface IWorkspaceUpdateEvent extends IUpdateEvent {

	/**
	 * Gets the workspaceId of the event.
	 * @return The workspaceId.
	 */
	String getWorkspaceId();

	/**
	 * Listeners and QueueListeners named through this interface resolve to the ones inherited from
	 * IUpdateEvent, which are tied to IUpdateEvent.class.
	 */
	public static class SynchronousListeners extends IEvent.SynchronousListeners {
		private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
			SynchronousListener(IWorkspaceUpdateEvent.ISynchronousListener listener) {
				super(listener, IWorkspaceUpdateEvent.class);
			}
			@Override
			protected void onEvent(Object ev, Object listener) {
				((IWorkspaceUpdateEvent.ISynchronousListener)listener).onSynchronousEvent((IWorkspaceUpdateEvent)ev);
			}
		}

		public static void add(IWorkspaceUpdateEvent.ISynchronousListener listener) {
			add(new IWorkspaceUpdateEvent.SynchronousListeners.SynchronousListener(listener));
		}
		public static void remove(IWorkspaceUpdateEvent.ISynchronousListener listener) {
			remove(listener, IWorkspaceUpdateEvent.class);
		}
	}

	public interface ISynchronousListener {
		public void onSynchronousEvent(IWorkspaceUpdateEvent ev);
	}
}
