package com.talrero.rtl.container.health.config;

import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

/**
 * config implementation for memory health indicator.
 * has only one int property : the available memory ratio expressed in percentage.
 */
public class MemoryHealthIndicatorConfig extends BaseHealthIndicatorConfig {
    private int memoryAvailable;

    /**
     * getter.
     *
     * @return the memoryAvailable property.
     */
    public int getMemoryAvailable() {
        return memoryAvailable;
    }

    /**
     * overridden setProperties implementation looking up memoryAvailable property.
     *
     * @param properties
     * @throws InitializationException
     */
    @Override
    public void setProperties(Map<String, Object> properties) throws InitializationException {
        // The map must be stored before the lookup below reads it.
        super.setProperties(properties);
        // This is a free-memory percentage that must be strictly exceeded; a missing or null key
        // throws InitializationException.
        memoryAvailable = getConfigProperty("memoryAvailable", Integer.class);
    }
}
