package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.perf.IPerfAnalysis;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfEntry;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfStats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * OOBPerfAnalysis is an <i>Out Of Box PerfAnalysis</i> implementation that reports only
 * the following per SchemaID: Average Time, Min Time, Max Time, Total Actions.
 */
public class OOBPerfAnalysis implements IPerfAnalysis {
    /**
     * Initial capacity of the map built by analyzeEntries.
     */
    protected static final int DEFAULT_ROOT_SIZE = 500;

    /**
     * Built by analyze(); getRootStats and lookupChild need analyze() to have run first, or
     * m_statMap is null and they throw.
     */
    protected Map<Integer, IPerfStats> m_statMap;
    /**
     * Filled on the first getRootStats call after each analyze(), which clears it.
     */
    protected Object[] m_stats;
    protected IPerfData m_data;
    protected int m_styleMask;

    public OOBPerfAnalysis (IPerfData data, int styleMask) {
        m_data = data;
        m_styleMask = styleMask;
    }

    public void setData (IPerfData data) { m_data = data; }
    public IPerfData getData() { return m_data; }

    public void setAnalysisStyle (int styleMask) { m_styleMask = styleMask; }

    public void analyze() throws RtlException {
        m_statMap = analyzeStats();
        m_stats = null;
    }

    /**
     * Builds fresh stats per schema, keyed by schema ID, with counter ticks converted to
     * milliseconds. Returns an empty map when there is no data or no schemas.
     */
    private Map<Integer, IPerfStats> analyzeStats() {
        Map<Integer, IPerfStats> map = new HashMap<Integer, IPerfStats>();

        if (m_data == null) return map;

        IPerfSchema[] schemas = m_data.getPerfSchemas();
        if (schemas == null) return map;
        // clone the schemas stats into the current run.
        for (int i=0; i<schemas.length; i++) {
            OOBPerfStats stat = new OOBPerfStats();
            // Each schema's stats must be OOBPerfStats or the cast throws.
            OOBPerfStats statOrig = (OOBPerfStats)schemas[i].getPerfStats();

            // copy and transfer the millis totals
            stat.m_maxActionTime = millisL(statOrig.m_maxActionTime);
            stat.m_minActionTime = millisL(statOrig.m_minActionTime);

            // For right now, totalActions will not be converted, keep it as is (may want to change later)
            stat.m_totalActions = statOrig.m_totalActions;

            stat.m_totalTime = millisL(statOrig.m_totalTime);
            // The average is taken in ticks, zero when there were no actions, then converted: 2500
            // ticks over 2 actions at 1,000,000 ticks per second gives 1.25 ms.
            stat.m_avgTime = millisD(statOrig.m_totalActions == 0 ? 0 : statOrig.m_totalTime / statOrig.m_totalActions);
            stat.schema = schemas[i];
            stat.perfAnalysis = this;

            map.put (new Integer(schemas[i].getID()), stat);

            // copy the parents and convert the children
            stat.parents = new HashMap<>(statOrig.parents);
            setChildren(stat, statOrig.children);
        }

        return map;
    }

    /**
     * Converts counter ticks to milliseconds in long arithmetic, truncating: 1,500 ticks at a
     * frequency of 1,000,000 gives 1 ms.
     */
    long millisL (long millis) {
        // TODO - This will not compute at the microsecond level!
        return (millis * 1000/ m_data.getTimeFrequency());
    }
    /**
     * Same conversion in floating point, so fractions of a millisecond are kept.
     */
    double millisD (double millis) {
        return (millis * 1000/ m_data.getTimeFrequency());
    }

    /**
     * Always replaces parent.children, with an empty map when there are no children. Each value
     * must be a PerfChildStats; a child with no schema gets it looked up by schemaID and stored
     * back on the original.
     */
    void setChildren (OOBPerfStats parent, Map<Integer, Object> children) {
        parent.children = new HashMap<>();
        if (children == null || children.size() == 0) return;
        // add the children for this entry!
        Iterator<Object> iter = children.values().iterator();
        while (iter.hasNext()) {
            PerfChildStats statOrig = (PerfChildStats) iter.next();
            if (statOrig.schema == null)
                statOrig.schema = m_data.getPerfSchema(statOrig.schemaID);

            PerfChildStats statNew = new PerfChildStats(statOrig.schema);
            // For right now, totalActions will not be converted, keep it as is (may want to change later)
            statNew.m_totalActions = statOrig.m_totalActions;

            statNew.m_totalTime = millisL(statOrig.m_totalTime);
            statNew.m_avgTime = millisD(statOrig.m_totalActions == 0 ? 0 : statOrig.m_totalTime / statOrig.m_totalActions);
            // Keyed by the child schema's ID; a later child with the same ID replaces the earlier
            // one.
            parent.children.put(new Integer(statNew.schema.getID()), statNew);
        }
    }

    public Object[] getRootStats() {
        if (m_stats == null)
            m_stats = m_statMap.values().toArray();
        return m_stats;
    }

    /**
     * Returns the existing stats for the schema, or creates and registers an empty OOBPerfStats
     * for it.
     */
    public IPerfStats lookupChild(IPerfSchema schema) {
        return obtainStats (schema.getID(), this, m_statMap);
    }


    /**
     * Returns the schemas' own stats objects keyed by array index, not schema ID, after writing
     * each one's average time into it. The stats must be SyncPerfStats.
     */
    public static Map<Integer, IPerfStats> analyzeEntries(
            IPerfEntry[] entries,
            IPerfAnalysis analysis,
            int styleMask,
            int filterParentID) {

        Map<Integer, IPerfStats> statMap = new HashMap<Integer, IPerfStats>(DEFAULT_ROOT_SIZE);

        IPerfSchema[] schemas = analysis.getData().getPerfSchemas();
        if (schemas != null) {
            // Transfer current schema stats into analysis stats (for speed)
            for (int i=0; i<schemas.length; i++) {
                // register the schema's stats and compute its average time
                statMap.put (new Integer(i), schemas[i].getPerfStats());
                SyncPerfStats ps = (SyncPerfStats)schemas[i].getPerfStats();
                // The average stays in counter ticks here; zero actions gives zero.
                ps.m_avgTime = (ps.m_totalActions == 0 ? 0 : ps.m_totalTime / ps.m_totalActions);
            }
        }

        return statMap;
    }


    /**
     * Get-or-create: a missing ID gets a new OOBPerfStats for that schema, which is added to the
     * map. Existing values must be OOBPerfStats or the cast throws.
     */
    protected static OOBPerfStats obtainStats (int schemaID, IPerfAnalysis analysis, Map<Integer, IPerfStats> statMap) {
        // retrieve the perf stats instance that is specific to the schemaID and goes "one level deep"
        Integer schemaKey = new Integer(schemaID);
        OOBPerfStats stats = (OOBPerfStats)statMap.get (schemaKey);
        if (stats == null) {
            stats = new OOBPerfStats (analysis.getData().getPerfSchema(schemaID));
            statMap.put (schemaKey, stats);
        }
        return stats;
    }

}
