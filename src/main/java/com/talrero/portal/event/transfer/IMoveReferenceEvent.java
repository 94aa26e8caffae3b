/*
 * Declares the move-reference transfer event, which carries a referenced thing ID on top of
 * ITransferEvent's source and destination IDs, plus static helpers to register callbacks for it.
 * Each helper wraps the typed listener in a private adapter tagged with IMoveReferenceEvent.class,
 * so the untyped framework can dispatch to it. Removals pass the original listener or class
 * together with the event class.
 */
package com.talrero.portal.event.transfer;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IMoveReferenceEvent extends ITransferEvent {
    public static interface IListener {
        public void onEvent(final IMoveReferenceEvent event);
    }
    
    public static interface ISynchronousListener {
        public void onSynchronousEvent(final IMoveReferenceEvent event);
    }
    
    public static class Listeners extends IEvent.Listeners {
        private static class Listener extends IEvent.Listeners.Listener {
            /**
             * Wraps one listener instance; the event class passed along ties the adapter to
             * IMoveReferenceEvent.
             */
            Listener(final IMoveReferenceEvent.IListener listener) {
                super(listener, IMoveReferenceEvent.class);
            }

            /**
             * Instance-less adapter used only by instantiateOnEvent.
             */
            Listener() {
                super(IMoveReferenceEvent.class);
            }
            
            /**
             * Both casts are unchecked; any other argument type throws ClassCastException.
             */
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((IMoveReferenceEvent.IListener)listener).onEvent((IMoveReferenceEvent)ev);
            }
        }
        
        public static void add(final IMoveReferenceEvent.IListener listener) {
            add(new IMoveReferenceEvent.Listeners.Listener(listener));
        }
        
        public static void instantiateOnEvent(final Class<?> cls_listener) {
            add(new BaseListeners.ClassEvListener(cls_listener, new IMoveReferenceEvent.Listeners.Listener()));
        }
        
        public static void remove(final IMoveReferenceEvent.IListener listener) {
            remove(listener, IMoveReferenceEvent.class);
        }
        
        public static void remove(final Class<?> cls_listener) {
            remove(cls_listener, IMoveReferenceEvent.class);
        }
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(final IMoveReferenceEvent.ISynchronousListener listener) {
                super(listener, IMoveReferenceEvent.class);
            }
            
            /**
             * Same casting as the plain adapter, but calls onSynchronousEvent.
             */
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((IMoveReferenceEvent.ISynchronousListener)listener).onSynchronousEvent((IMoveReferenceEvent)ev);
            }
        }
        
        public static void add(final IMoveReferenceEvent.ISynchronousListener listener) {
            add(new IMoveReferenceEvent.SynchronousListeners.SynchronousListener(listener));
        }
        
        public static void remove(final IMoveReferenceEvent.ISynchronousListener listener) {
            remove(listener, IMoveReferenceEvent.class);
        }
    }
    
    public static class QueueListeners extends IEvent.QueueListeners {
        /**
         * queue_name is passed straight through; the adapter is the same one Listeners.add uses.
         */
        public static void add(final IMoveReferenceEvent.IListener listener, final String queue_name) {
            add(new IMoveReferenceEvent.Listeners.Listener(listener), queue_name);
        }

        public static void remove(final IMoveReferenceEvent.IListener listener, final String queue_name) {
            remove(listener, IMoveReferenceEvent.class, queue_name);
        }
    }
    
    /**
     * Declared independently of the identical accessor in ICopyReferenceEvent; neither interface
     * extends the other.
     */
    public IThingID getReferencedID();
}
