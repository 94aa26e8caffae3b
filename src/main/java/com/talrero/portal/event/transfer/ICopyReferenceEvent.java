/*
 * Declares the copy-reference transfer event, which adds the ID of a referenced thing to
 * ITransferEvent's source and destination IDs, and the static helpers that register callbacks for
 * it. A typed listener is wrapped in a private adapter tagged with ICopyReferenceEvent.class. The
 * framework calls the adapter with plain objects, and the adapter casts them back before invoking
 * the typed method.
 */
package com.talrero.portal.event.transfer;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ICopyReferenceEvent extends ITransferEvent {
    /**
     * Callback for plain and queue registrations; both paths wrap it in the same
     * Listeners.Listener adapter.
     */
    public static interface IListener {
        public void onEvent(final ICopyReferenceEvent event);
    }
    
    /**
     * Callback used only through SynchronousListeners, invoked as onSynchronousEvent.
     */
    public static interface ISynchronousListener {
        public void onSynchronousEvent(final ICopyReferenceEvent event);
    }
    
    public static class Listeners extends IEvent.Listeners {
        private static class Listener extends IEvent.Listeners.Listener {
            Listener(final ICopyReferenceEvent.IListener listener) {
                super(listener, ICopyReferenceEvent.class);
            }

            Listener() {
                super(ICopyReferenceEvent.class);
            }
            
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((ICopyReferenceEvent.IListener)listener).onEvent((ICopyReferenceEvent)ev);
            }
        }
        
        public static void add(final ICopyReferenceEvent.IListener listener) {
            add(new ICopyReferenceEvent.Listeners.Listener(listener));
        }
        
        /**
         * Class-based registration: cls_listener and an instance-less adapter are combined in
         * BaseListeners.ClassEvListener, and remove(Class) is the counterpart.
         */
        public static void instantiateOnEvent(final Class<?> cls_listener) {
            add(new BaseListeners.ClassEvListener(cls_listener, new ICopyReferenceEvent.Listeners.Listener()));
        }
        
        public static void remove(final ICopyReferenceEvent.IListener listener) {
            remove(listener, ICopyReferenceEvent.class);
        }
        
        public static void remove(final Class<?> cls_listener) {
            remove(cls_listener, ICopyReferenceEvent.class);
        }
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(final ICopyReferenceEvent.ISynchronousListener listener) {
                super(listener, ICopyReferenceEvent.class);
            }
            
            /**
             * Casting both arguments means a wrong event or listener type fails with
             * ClassCastException.
             */
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((ICopyReferenceEvent.ISynchronousListener)listener).onSynchronousEvent((ICopyReferenceEvent)ev);
            }
        }
        
        public static void add(final ICopyReferenceEvent.ISynchronousListener listener) {
            add(new ICopyReferenceEvent.SynchronousListeners.SynchronousListener(listener));
        }
        
        /**
         * Pass the listener given to add, not a new wrapper; the adapter itself stays private.
         */
        public static void remove(final ICopyReferenceEvent.ISynchronousListener listener) {
            remove(listener, ICopyReferenceEvent.class);
        }
    }
    
    public static class QueueListeners extends IEvent.QueueListeners {
        public static void add(final ICopyReferenceEvent.IListener listener, final String queue_name) {
            add(new ICopyReferenceEvent.Listeners.Listener(listener), queue_name);
        }

        public static void remove(final ICopyReferenceEvent.IListener listener, final String queue_name) {
            remove(listener, ICopyReferenceEvent.class, queue_name);
        }
    }
    
    /**
     * Adds a third IThingID to the source and destination IDs inherited from ITransferEvent.
     */
    public IThingID getReferencedID();
}
