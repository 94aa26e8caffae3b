/*
 * Routes each raised event along three paths: synchronous listeners in the raising thread, one
 * in-memory queue drained by a single daemon thread for asynchronous and queue listeners, and JMS
 * destinations that reach the other cluster nodes. A queue event goes to the shared JMS queue when
 * one is open and falls back to the local queue otherwise. Incoming JMS messages are filtered by
 * cluster id and, for topic messages, by the raising virtual machine before entering the same
 * local queue. The config is re-read on every start call, so a later start can change the topic
 * name and queue prefix.
 */
package com.talrero.rtl.event;

import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.ecs.ECS;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.event.ecs.IJMSSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Delivers raised events. Synchronous listeners are called in the raising thread. Asynchronous
 * listeners and queue listeners are called by the delivery thread, started with
 * {@link #startLocalAsynchronousDelivery(String)}; events raised before are kept until then.
 * With remote delivery started, deliverable events are also published on a JMS topic that the
 * other cluster nodes read, and queue events go through JMS queues so that one node handles each.
 * <p>
 * The optional config file (eventService.xml) is an element whose attributes
 * <code>topic</code> (the JMS topic name) and <code>queuePrefix</code> (prefix of the JMS queue
 * names) override the defaults.
 */
public class DeliveryService {

    private static final Logger logger = LoggerFactory.getLogger(DeliveryService.class);

    public static final String DEFAULT_TOPIC = "com.talrero.portal.event.msg.topic";
    public static final String CLUSTER_ID_PROPERTY = "clusterId";

    private static final DeliveryService s_instance = new DeliveryService();

    /**
     * Unbounded (default capacity), so put never waits; events raised before the delivery thread
     * starts simply stay here until it takes them.
     */
    private final BufferingQueue m_localQueue = new BufferingQueue();
    /**
     * One batch processor per thread, created only by getEventBatchProcessor; raise batches only
     * on threads that have one and have enabled it.
     */
    private final ThreadLocal<EventBatchProcessor> m_batch = new ThreadLocal<>();
    private final Map<String, IJMSSupport.IJMSQueue> m_jmsQueues = new ConcurrentHashMap<>();

    /**
     * The loop runs only while this field names its own thread, so clearing it in shutdown ends
     * the loop.
     */
    private volatile Thread m_deliveryThread;
    private volatile boolean m_batchProcessing;
    /**
     * Used both to stamp outgoing messages in send and to filter incoming ones in receiveRemote;
     * null turns both off.
     */
    private static volatile String s_clusterId;
    private volatile String m_topicName = DEFAULT_TOPIC;
    private volatile String m_queuePrefix = "";
    /**
     * Kept so the no-argument startRemoteDelivery can reconnect with the last config.
     */
    private volatile String m_remoteConfig;
    /**
     * Non-null only after subscribing succeeded; jmsQueue, publish and retryInitJMS treat it as
     * the flag that remote delivery is connected.
     */
    private volatile IJMSSupport.IJMSTopic m_topic;
    /**
     * Lets retryInitJMS reconnect after a failed start but not after stopRemoteDelivery.
     */
    private volatile boolean m_remoteWanted;

    /**
     * A single instance, so disconnectRemote can unsubscribe the same object it subscribed.
     */
    private final MessageListener m_topicListener = new MessageListener() {
        @Override
        public void onMessage(Message message) {
            // A null queue name marks a topic message: it goes to all asynchronous listeners and
            // copies from this virtual machine are skipped.
            receiveRemote(message, null);
        }
    };

    /** An event waiting for the delivery thread, for all listeners or one queue. */
    private static class Item {
        final Object event;
        final String queueName;

        Item(Object event, String queueName) {
            this.event = event;
            this.queueName = queueName;
        }
    }

    public static DeliveryService getInstance() {
        return s_instance;
    }

    /**
     * The cluster id stamped on published events; events from another cluster are ignored.
     */
    public static void setClusterId(String clusterId) {
        s_clusterId = clusterId;
    }

    public EventBatchProcessor getEventBatchProcessor() {
        EventBatchProcessor batch = m_batch.get();
        if (batch == null) {
            batch = new EventBatchProcessor(this);
            m_batch.set(batch);
        }
        return batch;
    }

    boolean isBatchProcessing() {
        return m_batchProcessing;
    }

    public void startLocalSynchronousDelivery(String config) {
        readConfig(config);
        logger.info("Synchronous event delivery started");
    }

    public synchronized void startLocalAsynchronousDelivery(String config) {
        readConfig(config);
        // A second call only re-reads the config and never starts another thread.
        if (m_deliveryThread != null)
            return;
        Thread t = new Thread(this::deliveryLoop, "Event Delivery");
        t.setDaemon(true);
        // Set before start so the identity check in deliveryLoop already holds on the first pass.
        m_deliveryThread = t;
        t.start();
        logger.info("Asynchronous event delivery started");
    }

    /**
     * Lets threads batch their events (see {@link EventBatchProcessor}).
     */
    public void processEventBatch(String config) {
        readConfig(config);
        m_batchProcessing = true;
    }

    public void startRemoteDelivery() {
        startRemoteDelivery(m_remoteConfig);
    }

    public synchronized void startRemoteDelivery(String config) {
        // Saved before connecting, so a retry or a no-argument restart uses it even when this
        // attempt fails.
        m_remoteConfig = config;
        readConfig(config);
        m_remoteWanted = true;
        connectRemote();
    }

    /**
     * Tries again to open the JMS destinations after a failure.
     */
    public synchronized void retryInitJMS() {
        if (m_remoteWanted && m_topic == null)
            connectRemote();
    }

    public synchronized void stopRemoteDelivery() {
        m_remoteWanted = false;
        disconnectRemote();
    }

    public synchronized void shutdown() {
        stopRemoteDelivery();
        // From here put throws, so enqueue drops new events.
        m_localQueue.shutdown();
        Thread t = m_deliveryThread;
        m_deliveryThread = null;
        // The interrupt wakes a thread blocked in get, which then throws ShutdownException and the
        // loop returns.
        if (t != null)
            t.interrupt();
    }

    private void readConfig(String config) {
        IEventContainerSupport ecs = ECS.getECS();
        // Without a config, container support or XML support the current topic and prefix stay.
        if (config == null || ecs == null || ecs.getXML() == null)
            return;
        try {
            Document doc = ecs.getXML().loadDocument(config);
            Element root = doc == null ? null : doc.getDocumentElement();
            if (root == null)
                return;
            // getAttribute gives an empty string for a missing attribute, so an empty topic keeps
            // the current name, while a present but empty queuePrefix clears the prefix.
            if (root.getAttribute("topic").length() > 0)
                m_topicName = root.getAttribute("topic");
            if (root.hasAttribute("queuePrefix"))
                m_queuePrefix = root.getAttribute("queuePrefix");
        } catch (RuntimeException e) {
            logger.warn("Cannot read event service config " + config + ": " + e);
        }
    }

    private void connectRemote() {
        IEventContainerSupport ecs = ECS.getECS();
        // The topic stays null here, so retryInitJMS will try again.
        if (ecs == null || ecs.getJMS() == null || !ecs.isClustered()) {
            logger.info("Remote event delivery not started: not clustered");
            return;
        }
        // A topic already open is kept across repeated starts; only the queues below are opened
        // again.
        if (m_topic == null) {
            IJMSSupport.IJMSTopic topic = ecs.getJMS().createTopic(m_topicName, true);
            if (topic == null) {
                logger.warn("Remote event delivery not available: cannot open topic " + m_topicName);
                return;
            }
            try {
                topic.subscribe(m_topicListener);
                // Assigned only after subscribing succeeds, so publish never uses a half-opened
                // topic.
                m_topic = topic;
            } catch (JMSException e) {
                topic.close();
                logger.warn("Cannot subscribe to event topic " + m_topicName, e);
                return;
            }
        }
        // Opens queues for the names known now; names added later are opened lazily by dispatch.
        for (String queueName : IEvent.QueueListeners.getQueueNames())
            jmsQueue(queueName);
        logger.info("Remote event delivery started on " + m_topicName);
    }

    private void disconnectRemote() {
        IJMSSupport.IJMSTopic topic = m_topic;
        // Cleared first so concurrent publish and jmsQueue calls already see remote delivery as
        // off.
        m_topic = null;
        if (topic != null) {
            topic.unsubscribe(m_topicListener);
            topic.close();
        }
        for (IJMSSupport.IJMSQueue q : m_jmsQueues.values())
            q.close();
        m_jmsQueues.clear();
    }

    /**
     * The JMS queue for a queue name, opened and subscribed on first use; null when remote
     * delivery is off or the queue cannot be opened.
     */
    private IJMSSupport.IJMSQueue jmsQueue(final String queueName) {
        if (m_topic == null)
            return null;
        IJMSSupport.IJMSQueue q = m_jmsQueues.get(queueName);
        if (q != null)
            return q;
        // Checked again under the lock so two threads never create and subscribe the same queue.
        synchronized (this) {
            q = m_jmsQueues.get(queueName);
            if (q != null)
                return q;
            IEventContainerSupport ecs = ECS.getECS();
            if (ecs == null)
                return null;
            q = ecs.getJMS().createQueue(m_queuePrefix + queueName);
            if (q == null)
                return null;
            try {
                q.subscribe(new MessageListener() {
                    @Override
                    public void onMessage(Message message) {
                        receiveRemote(message, queueName);
                    }
                });
            } catch (JMSException e) {
                q.close();
                logger.warn("Cannot subscribe to event queue " + queueName, e);
                return null;
            }
            // Stored only after subscribing succeeds; a failure returns null, dispatch falls back
            // to the local queue, and the next dispatch tries again.
            m_jmsQueues.put(queueName, q);
            return q;
        }
    }

    /**
     * Delivers to the synchronous listeners, then batches the event or dispatches it.
     */
    public void raise(Event event) {
        // Runs first, even for events that are then suppressed or batched.
        BaseSynchronousListeners.deliver(event);
        // A suppressible event that no asynchronous listener and no queue listener accepts is
        // neither queued nor published.
        if (event instanceof ISuppressibleEvent && !BaseListeners.hasListeners(event)
                && IEvent.QueueListeners.getQueueNames(event).isEmpty())
            return;
        EventBatchProcessor batch = m_batch.get();
        // Batched events skip dispatch and publishing until EventBatchProcessor.submit calls
        // deliverBatch.
        if (batch != null && batch.isBatchEnabled()) {
            batch.add(event);
            return;
        }
        dispatch(event);
        if (event.isDeliverable())
            publish(event);
    }

    /**
     * Events are dispatched one by one, but the deliverable ones are published together as one
     * list message, which receiveRemote unpacks.
     */
    void deliverBatch(List<Event> events) {
        ArrayList<Event> remote = new ArrayList<>();
        for (Event e : events) {
            dispatch(e);
            if (e.isDeliverable())
                remote.add(e);
        }
        if (!remote.isEmpty())
            publish(remote);
    }

    private void dispatch(Event event) {
        // Every event is queued for the local asynchronous listeners; the topic copy serves only
        // the other nodes.
        enqueue(new Item(event, null));
        for (String queueName : IEvent.QueueListeners.getQueueNames(event)) {
            IJMSSupport.IJMSQueue q = jmsQueue(queueName);
            // When the JMS queue is missing or send fails, the event is handled on this node, so
            // it still reaches the queue listeners.
            if (q == null || !send(q, event))
                enqueue(new Item(event, queueName));
        }
    }

    private void enqueue(Item item) {
        try {
            m_localQueue.put(item);
        } catch (BufferingQueue.ShutdownException e) {
            logger.debug("Event delivery shut down, dropping " + item.event);
        }
    }

    private void publish(Serializable payload) {
        IJMSSupport.IJMSTopic topic = m_topic;
        // Without a connected topic the event stays local and is not sent later.
        if (topic != null)
            send(topic, payload);
    }

    private boolean send(IJMSSupport.IJMSObject destination, Serializable payload) {
        IEventContainerSupport ecs = ECS.getECS();
        if (ecs == null)
            return false;
        try {
            // The payload is serialized by the container object support; receiveRemote loads the
            // bytes back the same way.
            Message msg = destination.createObjectMessage(ecs.getObject().save(payload));
            // Lets nodes of another cluster on the same broker ignore the message.
            if (s_clusterId != null)
                msg.setStringProperty(CLUSTER_ID_PROPERTY, s_clusterId);
            destination.publish(msg);
            return true;
        } catch (JMSException | RuntimeException e) {
            logger.warn("Cannot send event " + payload, e);
            return false;
        }
    }

    private void receiveRemote(Message message, String queueName) {
        try {
            if (!(message instanceof ObjectMessage))
                return;
            String clusterId = message.getStringProperty(CLUSTER_ID_PROPERTY);
            // Accepted when either side has no cluster id; rejected only when both are set and
            // differ.
            if (s_clusterId != null && clusterId != null && !s_clusterId.equals(clusterId))
                return;
            Object content = ((ObjectMessage) message).getObject();
            IEventContainerSupport ecs = ECS.getECS();
            // Byte content is loaded through the container; without container support the bytes
            // stay raw, are not an Event and are skipped below.
            Object payload = content instanceof byte[] && ecs != null ? ecs.getObject().load((byte[]) content) : content;
            // A list comes from deliverBatch, a single object from raise.
            List<?> events = payload instanceof List ? (List<?>) payload : java.util.Collections.singletonList(payload);
            for (Object e : events) {
                if (!(e instanceof Event))
                    continue;
                // Topic copies of events raised here are skipped because dispatch already queued
                // them; queue messages are always handled, since the queue picks a single node.
                if (queueName == null && PortalSystem.getVMID().equals(((Event) e).getVMID()))
                    continue;
                enqueue(new Item(e, queueName));
            }
        } catch (JMSException | RuntimeException e) {
            logger.warn("Cannot read remote event message", e);
        }
    }

    private void deliveryLoop() {
        while (m_deliveryThread == Thread.currentThread()) {
            Item item;
            try {
                item = (Item) m_localQueue.get();
            } catch (BufferingQueue.ShutdownException e) {
                return;
            }
            // A null queue name means all asynchronous listeners; otherwise only the listeners of
            // that named queue get the event.
            if (item.queueName == null)
                BaseListeners.deliver(item.event);
            else
                IEvent.QueueListeners.deliver(item.event, item.queueName);
        }
    }
}
