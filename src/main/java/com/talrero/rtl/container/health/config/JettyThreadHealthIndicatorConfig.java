package com.talrero.rtl.container.health.config;

import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

/**
 * config implementation for Jetty thread health indicator.
 * has only one int property : the current to max thread ratio expressed in percentage.
 */
public class JettyThreadHealthIndicatorConfig extends BaseHealthIndicatorConfig {
    private int currentToMaxThreadRatioThreshold;

    /**
     * getter.
     *
     * @return the currentToMaxThreadRatioThreshold property.
     */
    public int getCurrentToMaxThreadRatioThreshold() {
        return currentToMaxThreadRatioThreshold;
    }

    /**
     * overridden setProperties implementation looking up currentToMaxThreadRatioThreshold property.
     * @param properties
     * @throws InitializationException
     */
    @Override
    public void setProperties(Map<String, Object> properties) throws InitializationException {
        // The map must be stored before the lookup below reads it.
        super.setProperties(properties);
        // This is a percentage of maxThreads that the live count must stay strictly below; a
        // missing key stops configuration with InitializationException.
        currentToMaxThreadRatioThreshold = getConfigProperty("currentToMaxThreadRatioThreshold", Integer.class);
    }
}
