package com.talrero.rtl.event.statistics;

/**
 * Measures how long a service is busy (between start and end) and idle (between end and the
 * next start); the getters give the mean over all runs.
 */
public class ServiceTime {

    private final Value m_service = new Value();
    private final Value m_idle = new Value();
    /**
     * -1 marks no pending start and no earlier end.
     */
    private long m_startNanos = -1;
    private long m_endNanos = -1;

    public synchronized void start() {
        long now = System.nanoTime();
        // The first start adds no idle time, because there is no earlier end.
        if (m_endNanos >= 0)
            m_idle.add(now - m_endNanos);
        m_startNanos = now;
    }

    public synchronized void end() {
        long now = System.nanoTime();
        if (m_startNanos >= 0) {
            m_service.add(now - m_startNanos);
            // Reset, so a second end without a new start adds no service time.
            m_startNanos = -1;
        }
        m_endNanos = now;
    }

    /**
     * Mean service time in seconds.
     */
    public double getServiceTime() {
        // Nanoseconds to seconds. Example: runs of 2 ms and 4 ms give a mean of 3,000,000 ns, so
        // 0.003.
        return m_service.getValue() / 1e9;
    }

    /**
     * Mean service time in milliseconds.
     */
    public double getServiceTime_ms() {
        return m_service.getValue() / 1e6;
    }

    /**
     * Mean idle time in seconds.
     */
    public double getIdleTime() {
        return m_idle.getValue() / 1e9;
    }
}
