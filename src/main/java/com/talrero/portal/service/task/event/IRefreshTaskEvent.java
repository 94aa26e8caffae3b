/*
 * Event asking for a task to be refreshed, carrying the task URI and the URI returned by
 * getPrincipleURI. Only a synchronous registry exists. add wraps an ISynchronousListener in an
 * adapter bound to IRefreshTaskEvent.class, whose onEvent casts both arguments and forwards to
 * onSynchronousEvent. remove unregisters by listener and that class.
 */
package com.talrero.portal.service.task.event;

import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.IEvent;

public interface IRefreshTaskEvent extends IEvent
{
    /**
     * @return the URI of the task to refresh
     */
    IURI getTaskURI();
    IURI getPrincipleURI();

    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        protected static class SynchronousListener extends
                IEvent.SynchronousListeners.SynchronousListener {

			SynchronousListener(ISynchronousListener listener) {
				super(listener, IRefreshTaskEvent.class);
			}
			/**
			 * Protected so subclasses can bind the adapter to another event class.
			 */
			protected SynchronousListener(Object listener, Class itf_event) {
				super(listener, itf_event);
			}

            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((IRefreshTaskEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new IRefreshTaskEvent.SynchronousListeners.SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, IRefreshTaskEvent.class);
        }
    }

    public interface ISynchronousListener
    {
        void onSynchronousEvent(IRefreshTaskEvent event);
    }

}
