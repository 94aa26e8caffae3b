package com.talrero.rtl.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event raised through {@link #raise()}. Each event interface nests <code>IListener</code>
 * and <code>Listeners</code> (asynchronous, also fed by other cluster nodes),
 * <code>ISynchronousListener</code> and <code>SynchronousListeners</code> (called in the raising
 * thread) and <code>QueueListeners</code> (listeners on a named queue, where each event is
 * handled once).
 */
public interface IEvent {

    /**
     * Delivers the event to the synchronous listeners, then queues it for asynchronous, queue
     * and remote delivery.
     */
    public void raise();

    /**
     * True when the event was raised in this virtual machine.
     */
    public boolean isLocalEvent();

    /**
     * Id of the virtual machine that raised the event.
     */
    public String getVMID();

    /**
     * Creation time in milliseconds.
     */
    public long getTimestamp();

    /**
     * Address of the client whose request raised the event, if any.
     */
    public String getSourceIP();

    public void setSourceIP(String sourceIP);

    /**
     * False for events that must not be sent to the other cluster nodes.
     */
    public boolean isDeliverable();

    public interface IListener {
        public void onEvent(IEvent event);
    }

    public static class Listeners extends BaseListeners {
    }

    /**
     * Adds no state; registrations go to the one static list in BaseSynchronousListeners, which
     * every subclass shares.
     */
    public static class SynchronousListeners extends BaseSynchronousListeners {
    }

    /**
     * Listeners on named queues. An event is put on every queue that has a listener for it and
     * each queue hands it to its listeners once; in a cluster the queue is shared, so only one
     * node handles it.
     */
    public static class QueueListeners {

        /**
         * The concurrent map and the copy-on-write lists let delivery and getQueueNames iterate
         * while listeners are added on other threads.
         */
        private static final Map<String, List<BaseListeners.Listener>> s_queues = new ConcurrentHashMap<>();

        public static void add(BaseListeners.Listener listener, String queueName) {
            // A queue is created on first add and never removed, even after its last listener
            // goes. getQueueNames() therefore still lists it, and connectRemote keeps opening its
            // JMS queue.
            s_queues.computeIfAbsent(queueName, q -> new CopyOnWriteArrayList<>()).add(listener);
        }

        public static void remove(Object listener, Class<?> eventClass, String queueName) {
            List<BaseListeners.Listener> list = s_queues.get(queueName);
            if (list != null)
                BaseListeners.removeFrom(list, listener, eventClass);
        }

        /**
         * Names of the queues that have a listener accepting the event.
         */
        public static List<String> getQueueNames(Object event) {
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, List<BaseListeners.Listener>> e : s_queues.entrySet()) {
                for (BaseListeners.Listener l : e.getValue()) {
                    if (l.accepts(event)) {
                        names.add(e.getKey());
                        // A queue is listed once even when several of its listeners accept the
                        // event, so it gets the event once.
                        break;
                    }
                }
            }
            return names;
        }

        /**
         * Names of all queues that have had listeners.
         */
        public static List<String> getQueueNames() {
            // A copy, so callers iterate over a fixed list of names.
            return new ArrayList<>(s_queues.keySet());
        }

        public static void deliver(Object event, String queueName) {
            List<BaseListeners.Listener> list = s_queues.get(queueName);
            // For an unknown queue name the event is dropped without notice.
            if (list != null)
                BaseListeners.deliverTo(list, event);
        }
    }
}
