package com.talrero.rtl.event.statistics;

/**
 * Running mean of the samples added.
 */
public class Value {

    private long m_count;
    private double m_sum;

    public synchronized void add(long sample) {
        m_count++;
        m_sum += sample;
    }

    /**
     * The mean of the samples, 0 before the first one.
     */
    public synchronized double getValue() {
        return m_count == 0 ? 0 : m_sum / m_count;
    }

    public synchronized long getCount() {
        return m_count;
    }
}
