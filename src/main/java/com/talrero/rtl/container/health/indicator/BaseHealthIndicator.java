package com.talrero.rtl.container.health.indicator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.BaseHealthIndicatorConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;

/**
 * abstract class containing common implementation for all health indicators as well as utility definitions.
 *
 * @param <T> - parametrized class specifying the health indicator's configuration class.
 */
public abstract class BaseHealthIndicator<T extends BaseHealthIndicatorConfig> implements IHealthIndicator<T> {

    private T config;
    private Class<T> configClass;
    private Logger logger;

    /**
     * constructor taking as parameter the actual config class so that one can config on it using Jackson
     * json config deserialization features.
     *
     * @param cl.
     */
    public BaseHealthIndicator(Class<T> cl) {
        // The class is kept so configure can deserialize JSON into the concrete config type.
        configClass = cl;
        this.logger = LoggerFactory.getLogger(this.getClass());
    }

    /**
     * std configure implementation using Jackson JSON deserialization to an object of the config class.
     *
     * @param configNode
     */
    @Override
    public void configure(JsonNode configNode) throws Exception {
        // A null node leaves config unset, so health() reports NOT_CONFIGURED and checkImpl is
        // never called.
        if (configNode != null) {
            // Jackson drives setProperties during deserialization, so a missing required property
            // makes configure throw and leaves the earlier config unchanged.
            config = new ObjectMapper().treeToValue(configNode, configClass);
        }
    }

    /**
     * getter.
     *
     * @return the configuration object.
     */
    @Override
    public T getConfiguration() {
        return config;
    }

    /**
     * std health check implementation deferring to subclass impl and dealing with exception handling
     * and translating the resulting status to spring.
     *
     * @return a spring Health object with a status corresponding to the one returned by the impl.
     * @see HealthStatus
     */
    @Override
    public Health health() {
        Map<String, Object> details = new HashMap<>();
        HealthStatus status = HealthStatus.STATUS_OK;
        // Order of precedence is unconfigured, then disabled, then the real check; subclasses may
        // therefore assume getConfiguration() is non-null.
        if (config != null) {
            if (config.isEnabled()) {
                try {
                    status = checkImpl(details);
                } catch (Exception e) {
                    var msg = e.getMessage();
                    logger.warn(msg);
                    status = HealthStatus.STATUS_FAILED;
                    // Partial details from the failed check are dropped, so the result holds only
                    // the error message, which may be null.
                    details.clear();
                    details.put("error", msg);
                }
            } else {
                status = HealthStatus.STATUS_DISABLED;
            }
        } else {
            status = HealthStatus.STATUS_NOT_CONFIGURED;
        }
        // The details are nested under the indicator's name rather than spread at the top level.
        return Health.status(new Status(status.getKey()))
                .withDetail(getName(), details)
                .build();
    }

    /**
     * abstract method to be implemented by subclasses implementing the actual health checks
     *
     * @param details - a map of key/value pairs acting as details of the health check. Optional.
     * @return the status of the check. Mandatory.
     * @throws Exception
     */
    protected abstract HealthStatus checkImpl(Map<String, Object> details) throws Exception;

}
