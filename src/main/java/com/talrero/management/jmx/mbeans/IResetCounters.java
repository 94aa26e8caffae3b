/*
 * Marks an MBean whose resetCounters method BaseMBean exposes as a JMX operation.
 */
package com.talrero.management.jmx.mbeans;

public interface IResetCounters {
    void resetCounters();
}
