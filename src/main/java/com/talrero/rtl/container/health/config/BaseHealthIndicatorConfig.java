package com.talrero.rtl.container.health.config;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.container.health.IHealthIndicatorConfig;

import java.util.Map;
import java.util.Optional;

/**
 * base class for health indicator configurations.
 */
public class BaseHealthIndicatorConfig implements IHealthIndicatorConfig {
    private boolean enabled;
    private Map<String, Object> properties;

    /**
     * Indicates whether the associated health indicator is enabled. Note that
     * a health indicator must be enabled AND well configured in order to get checked.
     *
     * @return true if enabled.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the associated health indicator is enabled.
     *
     * @param enabled - true if enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * returns a map of properties specific for that health indicator.
     *
     * @return
     */
    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * sets a map of properties specific for that health indicator.
     *
     * @param properties
     */
    public void setProperties(Map<String, Object> properties) throws InitializationException {
        this.properties = properties;
    }

    /**
     * helper method that retrieves a config property as an object of return type specified.
     * If the indicated property can't be found an InitializationException is thrown.
     *
     * @param key        - property name.
     * @param returnType - returned object type.
     * @param <T>        - returned object formal type.
     * @return the object cast to the expected type.
     * @throws InitializationException
     */
    protected <T> T getConfigProperty(String key, Class<T> returnType) throws InitializationException {
        // The context class loader is switched to this class's loader so the localized message
        // bundle resolves from this bundle; the finally block always restores the caller's loader,
        // even when the property is missing.
        var currThread = Thread.currentThread();
        var old = currThread.getContextClassLoader();
        try {
            currThread.setContextClassLoader(this.getClass().getClassLoader());
            // The exception is built eagerly on every call, even when the property exists; only
            // its throw is deferred to the supplier.
            var ex = new InitializationException(
                    new Exception(ContextUtils.localizeMessage(null, "com.talrero.portal.resources.HealthCheckResources", "POP.024.0001", new String[]{this.getClass().getName()}, true)));
            // A key mapped to null is treated the same as an absent key. A null properties map
            // fails here with a NullPointerException instead.
            var result = Optional.ofNullable(properties.get(key)).orElseThrow(() -> ex);
            // A value of another type fails with ClassCastException, not InitializationException;
            // for example a JSON value of "80" as text is not an Integer.
            return returnType.cast(result);
        } finally {
            currThread.setContextClassLoader(old);
        }
    }

}
