/*
 * Runs a background loop that repeatedly moves finished perf entries into per-schema statistics.
 * run binds to the service only when PerfUtil exists and its service is an OOBPerfService, in
 * which case it shares that service's entries and pool lists; otherwise it returns at once. _run
 * then calls processPerfEntries, sleeps SLEEP, and repeats until the thread is interrupted or
 * stopFlag is set.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.PerfUtil;
import com.talrero.rtl.util.perf.IOOBPerfStats;
import com.talrero.rtl.util.perf.IPerfChildStats;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfService;
import com.talrero.rtl.util.thread.RtlThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerfAnalysisThread extends RtlThread {

  private Logger logger = LoggerFactory.getLogger(getClass());
  
  static final long SLEEP = 5000;

  /**
   * These hold the same list objects as the service's fields, so removals and additions here
   * change the service's lists directly.
   */
  EntryList entries;
  EntryList pool;

  OOBPerfService service;

  /**
   * Checked at the top of each pass, so setting it ends the loop once the current sleep finishes.
   */
  boolean stopFlag = false;
  
  public Object perfThreadToken;

  @Override
  public void run() {

    PerfUtil perfUtil = PerfUtil.getPerfUtil();
    if (perfUtil != null) {
      IPerfService ps = perfUtil.getPerfService();
      if (ps instanceof OOBPerfService) {
        service = (OOBPerfService)ps;
        entries = service.entries;
        pool = service.pool;

        if (perfThreadToken == null) {
          perfThreadToken = PerfUtil.actionInit("PerfUtil","Perf Analysis Thread");
        }

        _run();
      }
    }
  }

  private void _run() {
	  logger.info("start");
	  while (!Thread.currentThread().isInterrupted() && !stopFlag) {
	    processPerfEntries();
	
	    try {
	      sleep(SLEEP);
	    } catch (Throwable e) {
	      // keep the interrupt so the loop condition sees it
	      if (e instanceof InterruptedException) {
	        Thread.currentThread().interrupt();
	      }
	    }
	  }
	  logger.info("finish");
  }


  /**
   * The next entry is saved before the current one may be unlinked. Only complete, valid entries
   * whose schema is found are counted and moved to the pool; all others stay for a later pass. For
   * example, an entry of 250 ticks under parent 3 adds one call and 250 ticks to parent 3's child
   * stat for this schema, and the same to this schema's own stats.
   */
  synchronized void processPerfEntries() {

    PerfUtil.actionStart(perfThreadToken);
    
    try {
      PerfEntry entry, next;
      
      entry = entries.getHead();
      while (entry != null) {
        next = entry.next;
  
        if ((entry != null) && entry.isComplete && entry.isValid) {
          IPerfSchema schema = service.findSchemaByID(entry.m_schemaID);
          if (schema != null) {
            long total  = entry.m_end - entry.m_start;
            IOOBPerfStats perfStats = getPerfStats(schema);
            if (perfStats != null) {
              // If it has a parent schema, add to the child's stats
              if (entry.m_parentSchemaID >= 0) {
                IPerfSchema parent = service.findSchemaByID(entry.m_parentSchemaID);
                if (parent != null) {
                  IPerfChildStats pc = getPerfStats(parent).getChildStat(schema);
                  pc.incrCalled();
                  pc.incrTotal(total);
                }
                // Add to the child's set of parents
                perfStats.addParent(entry.m_parentSchemaID);
              }
              perfStats.addCall(total);
            }
            // Remove this entry from the link list
            entries.remove(entry);
            // Add the entry to the pool
            pool.addFirst(entry);
          }
        }
        entry = next;
      }
  
    } catch (Throwable e) {
      // processing stops at the first failure; remaining entries wait for the next run
    }finally {
      PerfUtil.actionEnd(perfThreadToken);
    }
  }

  IOOBPerfStats getPerfStats(IPerfSchema schema) {
    return (IOOBPerfStats) schema.getPerfStats();
  }

}
