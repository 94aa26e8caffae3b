/*
 * Declares the base transfer event, an IPortal3ThingsEvent with source and destination thing IDs,
 * which the copy, move and reference transfer events extend. Like each of them, it carries its own
 * listener interfaces and static registration helpers. A typed listener is wrapped in a private
 * adapter tagged with ITransferEvent.class, and the adapter casts the framework's untyped
 * arguments back before calling the typed method.
 */
package com.talrero.portal.event.transfer;

import com.talrero.portal.event.IPortal3ThingsEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ITransferEvent extends IPortal3ThingsEvent {
    public static interface IListener {
        public void onEvent(final ITransferEvent event);
    }
    
    public static interface ISynchronousListener {
        public void onSynchronousEvent(final ITransferEvent event);
    }
    
    /**
     * Registrations here are keyed to ITransferEvent.class, whereas each subtype's helpers use the
     * subtype's own class.
     */
    public static class Listeners extends IEvent.Listeners {
        private static class Listener extends IEvent.Listeners.Listener {
            Listener(final ITransferEvent.IListener listener) {
                super(listener, ITransferEvent.class);
            }

            Listener() {
                super(ITransferEvent.class);
            }
            
            /**
             * Unchecked casts; a non-ITransferEvent argument or another listener type throws
             * ClassCastException.
             */
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((ITransferEvent.IListener)listener).onEvent((ITransferEvent)ev);
            }
        }
        
        public static void add(final ITransferEvent.IListener listener) {
            add(new ITransferEvent.Listeners.Listener(listener));
        }
        
        /**
         * Pairs cls_listener with an adapter built without an instance in
         * BaseListeners.ClassEvListener; undo with remove(Class).
         */
        public static void instantiateOnEvent(final Class<?> cls_listener) {
            add(new BaseListeners.ClassEvListener(cls_listener, new ITransferEvent.Listeners.Listener()));
        }
        
        public static void remove(final ITransferEvent.IListener listener) {
            remove(listener, ITransferEvent.class);
        }
        
        public static void remove(final Class<?> cls_listener) {
            remove(cls_listener, ITransferEvent.class);
        }
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(final ITransferEvent.ISynchronousListener listener) {
                super(listener, ITransferEvent.class);
            }
            
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((ITransferEvent.ISynchronousListener)listener).onSynchronousEvent((ITransferEvent)ev);
            }
        }
        
        public static void add(final ITransferEvent.ISynchronousListener listener) {
            add(new ITransferEvent.SynchronousListeners.SynchronousListener(listener));
        }
        
        /**
         * Takes the listener passed to add, not the private adapter.
         */
        public static void remove(final ITransferEvent.ISynchronousListener listener) {
            remove(listener, ITransferEvent.class);
        }
    }
    
    public static class QueueListeners extends IEvent.QueueListeners {
        /**
         * Queued listeners implement IListener and share the plain adapter.
         */
        public static void add(final ITransferEvent.IListener listener, final String queue_name) {
            add(new ITransferEvent.Listeners.Listener(listener), queue_name);
        }

        public static void remove(final ITransferEvent.IListener listener, final String queue_name) {
            remove(listener, ITransferEvent.class, queue_name);
        }
    }
    
    /**
     * Source and destination thing IDs, inherited by the copy, move and reference subtypes.
     */
    public IThingID getSrcID();
    
    public IThingID getDstID();
}
