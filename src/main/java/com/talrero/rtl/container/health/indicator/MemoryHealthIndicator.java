/*
 * Estimates how much heap the JVM could still use, as a rounded percentage of its maximum, and
 * passes only when that exceeds the configured memoryAvailable threshold.
 */
package com.talrero.rtl.container.health.indicator;

import com.talrero.rtl.container.health.IHealthIndicator;
import com.talrero.rtl.container.health.config.MemoryHealthIndicatorConfig;

import java.util.Map;

import org.osgi.service.component.annotations.Component;

@Component(service = IHealthIndicator.class, property = {
        "name:String=memory",
        "service.ranking:Integer=1"})
public class MemoryHealthIndicator extends BaseHealthIndicator<MemoryHealthIndicatorConfig> {

    static final String MEMORY = "memory";

    public MemoryHealthIndicator() {
        super(MemoryHealthIndicatorConfig.class);
    }

    @Override
    protected HealthStatus checkImpl(Map<String, Object> details) {
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        // Counts both the unused space inside the current heap and the heap not yet allocated up
        // to the maximum; for example, max 1000 MB, total 400 MB and free 100 MB give 700 MB, so
        // 70 percent is available.
        long free = Runtime.getRuntime().maxMemory() - total + Runtime.getRuntime().freeMemory();
        var available = Math.round(((double) free / max) * 100);
        long memoryAvailable = getConfiguration().getMemoryAvailable();

        details.put("freeMemory", free);
        details.put("maxMemory", max);
        details.put("memoryAvailable", memoryAvailable);
        details.put("totalMemory", total);

        return available > memoryAvailable ? HealthStatus.STATUS_OK : HealthStatus.STATUS_FAILED;
    }
}
