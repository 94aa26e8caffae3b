package com.talrero.caf.common;

import java.io.Serializable;

/**
 * An int holder that can be changed in place, e.g. a request counter kept in the session.
 */
public class MutableInt implements Serializable {

    private static final long serialVersionUID = 1L;

    private int m_value;

    public MutableInt(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    /**
     * Unsynchronized: a get followed by a set on a shared holder can lose a concurrent update.
     */
    public void setValue(int value) {
        m_value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }
}
