/*
 * Checks the memory health indicator against the live JVM heap. With a threshold of 1 percent it
 * expects OK and details whose free value counts both the heap not yet allocated (max minus total)
 * and the free part of the allocated heap. With a threshold of 100 it expects FAILED.
 */
package com.talrero.rtl.container.health.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.springframework.boot.actuate.health.Health;

/** Free heap (unallocated plus free in the heap) as a percentage of max, against the threshold. */
public class MemoryHealthIndicatorTest {

    /**
     * Each call builds and configures a new indicator, so the two checks do not share a threshold.
     */
    private static Health check(int threshold) throws Exception {
        MemoryHealthIndicator memory = new MemoryHealthIndicator();
        memory.configure(BaseHealthIndicatorTest.json("{'enabled':true,'properties':{'memoryAvailable':" + threshold + "}}"));
        return memory.health();
    }

    @Test
    public void availableMemoryMustExceedTheThreshold() throws Exception {
        Health ok = check(1);
        Map<String, Object> d = BaseHealthIndicatorTest.details(ok, "MemoryHealthIndicator");
        long free = (Long) d.get("freeMemory");
        long max = (Long) d.get("maxMemory");
        long total = (Long) d.get("totalMemory");

        assertEquals("OK", ok.getStatus().getCode());
        // Free must lie strictly above max minus total, because it adds the allocated heap's free
        // part to the unallocated part; e.g. max 2048 and total 512 put the floor at 1536.
        assertTrue(free > max - total);
        assertTrue(free <= max);
        assertEquals("FAILED", check(100).getStatus().getCode());
    }
}
