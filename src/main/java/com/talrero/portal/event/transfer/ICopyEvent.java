/*
 * Declares a copy event that adds nothing beyond the source and destination IDs inherited from
 * ITransferEvent, together with static helpers to register callbacks for it. Each helper wraps the
 * typed listener in a private adapter bound to ICopyEvent.class so the untyped framework can call
 * it back. Removal takes the original listener and the event class, plus a queue name for queue
 * registrations.
 */
package com.talrero.portal.event.transfer;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ICopyEvent extends ITransferEvent {
    public static interface IListener {
        public void onEvent(final ICopyEvent event);
    }
    
    public static interface ISynchronousListener {
        public void onSynchronousEvent(final ICopyEvent event);
    }
    
    public static class Listeners extends IEvent.Listeners {
        /**
         * Adapter between the framework and ICopyEvent.IListener: the one-argument constructor
         * wraps an instance, and the no-argument one serves class-based registration.
         */
        private static class Listener extends IEvent.Listeners.Listener {
            Listener(final ICopyEvent.IListener listener) {
                super(listener, ICopyEvent.class);
            }

            Listener() {
                super(ICopyEvent.class);
            }
            
            /**
             * The casts are not checked beforehand; a non-ICopyEvent argument throws
             * ClassCastException.
             */
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((ICopyEvent.IListener)listener).onEvent((ICopyEvent)ev);
            }
        }
        
        public static void add(final ICopyEvent.IListener listener) {
            add(new ICopyEvent.Listeners.Listener(listener));
        }
        
        /**
         * Registers cls_listener by class through BaseListeners.ClassEvListener with an adapter
         * holding no instance; remove(Class) undoes it.
         */
        public static void instantiateOnEvent(final Class<?> cls_listener) {
            add(new BaseListeners.ClassEvListener(cls_listener, new ICopyEvent.Listeners.Listener()));
        }
        
        public static void remove(final ICopyEvent.IListener listener) {
            remove(listener, ICopyEvent.class);
        }
        
        public static void remove(final Class<?> cls_listener) {
            remove(cls_listener, ICopyEvent.class);
        }
    }

    public static class SynchronousListeners extends IEvent.SynchronousListeners {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
            SynchronousListener(final ICopyEvent.ISynchronousListener listener) {
                super(listener, ICopyEvent.class);
            }
            
            @Override protected void onEvent(final Object ev, final Object listener) {
                ((ICopyEvent.ISynchronousListener)listener).onSynchronousEvent((ICopyEvent)ev);
            }
        }
        
        public static void add(final ICopyEvent.ISynchronousListener listener) {
            add(new ICopyEvent.SynchronousListeners.SynchronousListener(listener));
        }
        
        public static void remove(final ICopyEvent.ISynchronousListener listener) {
            remove(listener, ICopyEvent.class);
        }
    }
    
    public static class QueueListeners extends IEvent.QueueListeners {
        /**
         * Queue registration reuses Listeners.Listener, which is reachable here because private
         * members are visible throughout the enclosing interface.
         */
        public static void add(final ICopyEvent.IListener listener, final String queue_name) {
            add(new ICopyEvent.Listeners.Listener(listener), queue_name);
        }

        public static void remove(final ICopyEvent.IListener listener, final String queue_name) {
            remove(listener, ICopyEvent.class, queue_name);
        }
    }
}
