/*
 * Checks the states that health indicators report from their healthCheck.json entry, using the
 * memory and token-generation indicators. An unconfigured indicator reports NOT_CONFIGURED, and
 * one whose enabled flag is false reports DISABLED with empty details. Otherwise the indicator
 * runs its check and reports OK with its values in the details, or FAILED with only an error
 * entry. A configuration missing a required property is refused with an exception, and neither
 * that nor a null configuration replaces the one already held.
 */
package com.talrero.rtl.container.health.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;
import org.springframework.boot.actuate.health.Health;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Indicator states read from the healthCheck.json "indicators" entries. */
public class BaseHealthIndicatorTest {

    /**
     * Lets tests write JSON with single quotes, which are swapped for double quotes before
     * parsing.
     */
    static JsonNode json(String text) throws Exception {
        return new ObjectMapper().readTree(text.replace('\'', '"'));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> details(Health health, String name) {
        // The details are keyed by the indicator's class name, and each entry holds a map of that
        // indicator's values.
        return (Map<String, Object>) health.getDetails().get(name);
    }

    @Test
    public void unconfiguredThenDisabledThenChecked() throws Exception {
        MemoryHealthIndicator memory = new MemoryHealthIndicator();
        assertEquals("NOT_CONFIGURED", memory.health().getStatus().getCode());

        memory.configure(json("{'enabled':false,'properties':{'memoryAvailable':0}}"));
        assertEquals("DISABLED", memory.health().getStatus().getCode());
        assertTrue(details(memory.health(), "MemoryHealthIndicator").isEmpty());

        memory.configure(json("{'enabled':true,'properties':{'memoryAvailable':0}}"));
        Health health = memory.health();
        assertEquals("OK", health.getStatus().getCode());
        // The detail is a Long, so the expected value is written as 0L; an int 0 would not be
        // equal.
        assertEquals(0L, details(health, "MemoryHealthIndicator").get("memoryAvailable"));
    }

    @Test
    public void badConfigIsRefusedAndKeepsTheEarlierOne() throws Exception {
        MemoryHealthIndicator memory = new MemoryHealthIndicator();
        memory.configure(json("{'enabled':true,'properties':{'memoryAvailable':0}}"));

        try {
            memory.configure(json("{'enabled':true,'properties':{'other':1}}"));
            fail("config without memoryAvailable accepted");
        } catch (Exception expected) {
        }
        // A null configuration is accepted without an exception and leaves the earlier one in
        // place.
        memory.configure(null);

        assertEquals(0, memory.getConfiguration().getMemoryAvailable());
        assertEquals("OK", memory.health().getStatus().getCode());
    }

    @Test
    public void failingCheckReportsFailedWithOnlyTheError() throws Exception {
        // without a running portal there is no user context to issue a token for
        AXSRFTGenerationHealthIndicator axsrft = new AXSRFTGenerationHealthIndicator();
        // Empty properties are enough to enable this indicator, so the failure comes from the
        // check itself.
        axsrft.configure(json("{'enabled':true,'properties':{}}"));

        Health health = axsrft.health();

        assertEquals("FAILED", health.getStatus().getCode());
        assertEquals(1, details(health, "AXSRFTGenerationHealthIndicator").size());
        assertTrue(details(health, "AXSRFTGenerationHealthIndicator").containsKey("error"));
    }
}
