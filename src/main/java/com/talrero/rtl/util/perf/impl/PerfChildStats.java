/*
 * Counts how often, and for how many ticks, one child schema ran under a given parent. It reuses
 * PerfStats's action count and total time as called and total, is filled through incrCalled and
 * incrTotal, and is written out with its parent's stats.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfChildStats;
import com.talrero.rtl.util.perf.IPerfSchema;

import java.io.Serializable;

public class PerfChildStats extends PerfStats implements IPerfChildStats, Serializable {

  // A child stat has neither children nor parents
  public Object[] getChildrenStats() {
    return new Object[0];
  }
  
  
  public IPerfSchema[] getParentSchemas() {
    return new IPerfSchema[0];
  }

  // Default constructor needed for serialization
  public PerfChildStats() {
  }
  
  public PerfChildStats(IPerfSchema schema) {
    super(schema);
  }
  
  public int getCalled() {
    return m_totalActions;
  }
  
  public void setCalled(int called) {
    m_totalActions = called;
  }
  
  public long getTotal() {
    return m_totalTime;
  }
  
  public void setTotal(long total) {
    m_totalTime = total;
  }

  @Override
  public void incrCalled() {
    m_totalActions++;
  }
  
  @Override
  public void incrTotal(long ticks) {
    m_totalTime += ticks;
  }
}
