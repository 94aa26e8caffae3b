package com.talrero.rtl.container.health.config;

import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

/**
 * config implementation for diskspace health indicator.
 * has only one int property : disk space availability threshold expressed in percentage.
 */
public class DiskspaceHealthIndicatorConfig extends BaseHealthIndicatorConfig {

    private int diskSpaceAvailable;

    /**
     * getter.
     *
     * @return the diskSpaceAvailable property.
     */
    public int getDiskSpaceAvailable() {
        return diskSpaceAvailable;
    }

    /**
     * overridden setProperties implementation looking up diskSpaceAvailable property.
     *
     * @param properties
     * @throws InitializationException
     */
    @Override
    public void setProperties(Map<String, Object> properties) throws InitializationException {
        // The base setter must run first, because the lookup below reads the stored map.
        super.setProperties(properties);
        // Read as an Integer and unboxed, this is the free-space percentage that must be strictly
        // exceeded, from 0 to 100.
        diskSpaceAvailable = getConfigProperty("diskSpaceAvailable", Integer.class);
    }
}
