/*
 * Runs a new OOBPerfService per test with two schemas from actionInit, web/request and db/query.
 * Each test starts and ends actions in nested order, calls getData, then reads per-schema
 * statistics. The expected counts show that a query ended inside an open request counts for query
 * and as a child call of request. An action still open when its parent ends is not counted. reset
 * clears totals, and after stop actionEnd returns -1.
 */
package com.talrero.rtl.util.perf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSchema;

/** Out-of-band perf tracking: timed actions folded into per-schema and parent/child statistics. */
public class OOBPerfServiceTest {

    private OOBPerfService service;
    private IPerfSchema request;
    private IPerfSchema query;

    /**
     * A new service per test so all counts start at zero; stop in the After method ends it.
     */
    @Before
    public void start() throws Exception {
        service = new OOBPerfService();
        service.start();
        request = (IPerfSchema) service.actionInit("web", "request");
        query = (IPerfSchema) service.actionInit("db", "query");
    }

    @After
    public void stop() {
        service.stop();
    }

    /**
     * Casts to OOBPerfStats to reach counters the interface does not offer.
     */
    private static OOBPerfStats stats(IPerfSchema schema) {
        return (OOBPerfStats) schema.getPerfStats();
    }

    @Test
    public void nestedActionsCountForTheirSchemaAndAsChildOfTheEnclosingOne() throws Exception {
        service.actionStart(request);
        service.actionStart(query);
        // Ending a started action gives a non-negative value while the service runs.
        assertTrue(service.actionEnd(query, null) >= 0);
        service.actionStart(query);
        service.actionEnd(query, null);
        service.actionEnd(request, null);

        IPerfData data = service.getData();

        assertSame(request, data.getPerfSchema(request.getID()));
        assertTrue(Arrays.asList(data.getCategories()).containsAll(Arrays.asList("web", "db")));
        // Three ended actions in total: one request and two queries.
        assertEquals(3, data.getEntryCount());
        assertEquals(1, stats(request).getTotalActions());
        assertEquals(2, stats(query).getTotalActions());
        // Both queries ran while request was open, so the child statistic counts two calls.
        assertEquals(2, stats(request).getChildStat(query).getCalled());
        assertEquals(1, stats(request).getChildrenStats().length);
        assertEquals(0, stats(query).getChildrenStats().length);
        // actionInit with an existing category and name returns the same schema object.
        assertSame(request, service.actionInit("web", "request"));
    }

    @Test
    public void actionLeftOpenInsideAnEndedOneIsNotCounted() throws Exception {
        service.actionStart(request);
        service.actionStart(query);
        // The outer action ends while query is still open.
        service.actionEnd(request, null);

        service.getData();

        assertEquals(1, stats(request).getTotalActions());
        // The query was never ended, so it is not counted.
        assertEquals(0, stats(query).getTotalActions());
    }

    @Test
    public void resetClearsStatsAndStopEndsTracking() throws Exception {
        service.actionStart(request);
        service.actionEnd(request, null);
        service.getData();

        // After reset and getData the totals are zero, yet the schema stays registered under its
        // category and name.
        service.reset();
        service.getData();
        assertEquals(0, stats(request).getTotalActions());
        assertSame(request, service.actionInit("web", "request"));

        service.stop();
        service.actionStart(request);
        // After stop, actionEnd returns -1 instead of the non-negative value returned while
        // running.
        assertEquals(Long.valueOf(-1), service.actionEnd(request, null));
    }
}
