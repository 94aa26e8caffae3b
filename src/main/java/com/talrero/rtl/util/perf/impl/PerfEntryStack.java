/*
 * Keeps a per-thread stack of open performance entries so a newly started entry can learn the
 * schema of the entry that encloses it. Each thread gets its own stack, stored on the thread
 * itself for an RtlThread and otherwise in ThreadUtil's thread-local storage under TLS_KEY, so the
 * stack needs no locking.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.HiResTimeUtil;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.perf.IPerfEntry;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.thread.RtlThread;

public class PerfEntryStack
{
    public static final int ENTRY_SIZE = 100;
    public static final String TLS_KEY = "PES";
    
    /**
     * Slot 0 is never filled: pushes pre-increment m_index, so m_index equals the number of
     * entries and the top sits at m_entries[m_index], leaving indices 1 to 99 for at most 99
     * nested entries.
     */
    protected IPerfEntry[] m_entries = new IPerfEntry[ENTRY_SIZE];
    protected int m_index = 0;
    
    public static void pushEntry(IPerfEntry perfEntry)
    {
        PerfEntryStack pes = getPerfEntryStack();
        pes.m_entries[++pes.m_index] = perfEntry;
    }
    
    public static IPerfEntry popEntry()
    {
        PerfEntryStack pes = getPerfEntryStack();
        
        // On an empty stack this returns null instead of taking m_index below zero.
        if (pes.m_index > 0)
            return pes.m_entries[pes.m_index--];
        else
            return null;
    }
    
    protected static PerfEntryStack getPerfEntryStack()
    {
        Thread thread = Thread.currentThread();
            
        PerfEntryStack pes = null;
        if (thread instanceof RtlThread)
        {
            pes = ((RtlThread)thread).getPerfEntryStack();
            if (pes == null)
            {
                pes = new PerfEntryStack();
                ((RtlThread)thread).setPerfEntryStack(pes);
            }
        }
        else
        {
            pes = (PerfEntryStack)ThreadUtil.getTLS(TLS_KEY);
            if (pes == null)
            {
                pes = new PerfEntryStack();
                ThreadUtil.putTLS(TLS_KEY, pes);
            }
        }
        return pes;
    }

    public static void initPushEntry(PerfEntry perfEntry, IPerfSchema perfSchema)
    {
        PerfEntryStack pes = getPerfEntryStack();
        // Example: with one entry of schema 12 on the stack, the new entry gets parent 12; on an
        // empty stack it gets -1, which SyncPerfAnalysis treats as no parent.
        int currentSchemaID = pes.m_index == 0 
            ? -1 : pes.m_entries[pes.m_index].getSchemaID();
        
        // The thread ID is passed as null, and writeExternal sends a null thread ID as an empty
        // string.
        perfEntry.init(
            null,
            perfSchema.getID(),
            currentSchemaID,
            HiResTimeUtil.getCounterValue());
        
        pes.m_entries[++pes.m_index] = perfEntry;
    }    
}
