/*
 * Groups recorded performance entries by schema ID into statistics objects and links each schema's
 * statistics to those of its parent schema. analyze pulls the entries from the data object, which
 * must be an ISyncPerfData, builds a fresh schemaID-to-stats map and drops the cached array.
 * getRootStats turns the map's values into an array on first use, and lookupChild fetches or
 * creates the stats for one schema in that same map. analyzeEntries is static, so it can also run
 * over another entry array with a parent ID to leave out.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.perf.IPerfAnalysis;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfEntry;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfStats;
import com.talrero.rtl.util.perf.ISyncPerfData;
import com.talrero.rtl.util.perf.ISyncPerfStats;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncPerfAnalysis implements IPerfAnalysis
{
    private static Logger logger = LoggerFactory.getLogger(SyncPerfAnalysis.class);
    protected static final int DEFAULT_ROOT_SIZE = 500;

    /**
     * The key in this map is the schemaID of the IPerfStats.
     */
    protected Map<Integer, ISyncPerfStats>    m_statMap;

    protected ISyncPerfStats[] m_stats;

    protected IPerfData          m_data;

    /**
     * Passed unchanged to each SyncPerfStats.analyze call, so a change through setAnalysisStyle
     * takes effect on the next analyze().
     */
    protected int                m_styleMask;


    public SyncPerfAnalysis(IPerfData data, int styleMask)
    {
        m_data = data;
        m_styleMask = styleMask;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.rtl.util.perf.IPerfAnalysis#setData(com.talrero.rtl.util.perf.IPerfData)
     */
    public void setData(IPerfData data)
    {
        m_data = data;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.rtl.util.perf.IPerfAnalysis#getData()
     */
    public IPerfData getData()
    {
        return m_data;
    }

    public void setAnalysisStyle(int styleMask)
    {
        m_styleMask = styleMask;
    }

    public void analyze() throws RtlException
    {
        m_statMap = analyzeEntries(
            ((ISyncPerfData) m_data).getPerfEntries(),
            this,
            m_styleMask,
            -1);
        // Clearing the cache forces getRootStats to rebuild its array from the new map.
        m_stats = null;
    }

    public Object[] getRootStats()
    {
        // The array is built once per analyze() and cached, and
        // calling this before analyze() throws NullPointerException.
        if (m_stats == null)
        {
            m_stats = new ISyncPerfStats[m_statMap.size()];
            m_stats = m_statMap.values().toArray(m_stats);
        }
        return m_stats;
    }

    /**
     * Creates an empty stats object in the live map when the schema was not seen during analyze;
     * it appears in getRootStats only once that array is rebuilt after the next analyze().
     */
    public IPerfStats lookupChild(IPerfSchema schema)
    {
        return obtainStats(schema.getID(), this, m_statMap);
    }

    public static Map<Integer, ISyncPerfStats> analyzeEntries(
        IPerfEntry[] entries,
        IPerfAnalysis analysis,
        int styleMask,
        int filterParentID)
    {
        Map<Integer, ISyncPerfStats> statMap = new HashMap<>(DEFAULT_ROOT_SIZE);

        IPerfEntry entry = null;
        for (int index = 0; index < entries.length; index++)
        {
            entry = entries[index];
            // Null slots are logged and skipped rather than ending the whole run.
            if (entry == null)
            {
                logger.warn("Null entry at index: " + index);
                continue;
            }

            // Entries whose isValid flag is false, as PerfEntry.init leaves it, are skipped
            // silently.
            if (!entry.isValid())
            {
                continue;
            }

            int parentSchemaID = entry.getParentSchemaID();

            SyncPerfStats currentStats = obtainStats(
                entry.getSchemaID(),
                analysis,
                statMap);
            currentStats.addEntry(entry);

            // -1 marks an entry without a parent
            if (parentSchemaID != -1
                && filterParentID != parentSchemaID)
            {
                // Example: entry A has schema 5 and parent -1, and entry B has schema 7 and parent
                // 5. The map gains stats 5 and 7; stats 5 receives A as an entry and B as a child
                // entry, and stats 7 records schema 5 as a parent. An entry whose parent equals
                // filterParentID is counted only under its own schema.
                SyncPerfStats parentStat = obtainStats(
                    parentSchemaID,
                    analysis,
                    statMap);
                parentStat.addChildEntry(entry);

                currentStats.addParentSchema(parentStat.getPerfSchema());
            }
        }

        // Each stats object is analyzed only after every entry has been added, so it works on its
        // complete set of entries and child entries.
        Iterator<ISyncPerfStats> it = statMap.values().iterator();
        while (it.hasNext())
        {
            SyncPerfStats stats = (SyncPerfStats) it.next();
            stats.analyze(styleMask);
        }
        return statMap;
    }

    /**
     * Get-or-create: a missing schema ID gets a new SyncPerfStats built from the schema that the
     * analysis's data object returns, so a parent's stats can be created before any entry of the
     * parent schema is seen.
     */
    protected static SyncPerfStats obtainStats(
        int schemaID,
        IPerfAnalysis analysis,
        Map<Integer, ISyncPerfStats> statMap)
    {
        Integer schemaKey = new Integer(schemaID);
        SyncPerfStats stats = (SyncPerfStats) statMap.get(schemaKey);
        if (stats == null)
        {
            stats = new SyncPerfStats(analysis.getData().getPerfSchema(schemaID), analysis);
            statMap.put(schemaKey, stats);
        }
        return stats;
    }

}
