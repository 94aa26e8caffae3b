package com.talrero.rtl.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events raised on one thread while batching is on, so that they are handed to
 * asynchronous and remote delivery together by {@link #submit()}. Synchronous listeners are
 * still called at once.
 */
public class EventBatchProcessor {

    private final DeliveryService m_service;
    private final List<Event> m_events = new ArrayList<>();
    /**
     * Not synchronized: each instance belongs to one thread through DeliveryService's thread
     * local.
     */
    private boolean m_enabled;

    EventBatchProcessor(DeliveryService service) {
        m_service = service;
    }

    public void setBatchEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    public boolean isBatchEnabled() {
        // The thread's switch counts only while batch processing is on globally.
        return m_enabled && m_service.isBatchProcessing();
    }

    void add(Event event) {
        m_events.add(event);
    }

    /**
     * Delivers the collected events and turns batching off.
     */
    public void submit() {
        // Batching is switched off even when nothing was collected.
        m_enabled = false;
        if (m_events.isEmpty())
            return;
        List<Event> events = new ArrayList<>(m_events);
        // Cleared before delivery, so a failure inside deliverBatch cannot make the next submit
        // send these events again.
        m_events.clear();
        m_service.deliverBatch(events);
    }
}
