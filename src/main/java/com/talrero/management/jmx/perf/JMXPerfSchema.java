package com.talrero.management.jmx.perf;

import com.talrero.rtl.util.perf.IPerfAnalysis;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfStats;
import com.talrero.rtl.util.perf.impl.PerfSchema;

/**
 * This is actual structure where JMX stats are stored.
 *
 */
public class JMXPerfSchema extends PerfSchema
{
  protected long totalTime;
  private long totalNanos;
  protected int numActions;
  protected long peakTime;
  protected IPerfAnalysis perfAnalysis;

  /**
   * Constructor
   *
   * @param schemaId
   */
  public JMXPerfSchema(int schemaId, int categoryId, String actionName)
  {
    // Only ID, category ID and action name are meaningful; the remaining PerfSchema fields are
    // fixed placeholders.
    super(schemaId, categoryId, actionName, "", "", 0, "", null);
  }

  /**
   * Increments statistics for current schema by the given delta with new time.
   *
   * @param time
   */
  public synchronized void increment(long time)
  {
    numActions++;
    // Input is nanoseconds; the total is kept in nanoseconds and truncated to whole milliseconds
    // only after summing, while the peak is truncated per action.
    long convertedTime = time / 1000000;
    this.totalNanos += time;
    this.totalTime = totalNanos / 1000000;
    if (convertedTime > peakTime)
    {
      peakTime = convertedTime;
    }
  }

  /**
   * Get total time for (sub)actions for this schema in milliseconds.
   *
   * @return total time
   */
  public long getTotalTime()
  {
    // Read without synchronization, so a reader may see values from before a concurrent increment
    // or reset.
    return totalTime;
  }

  /**
   * Returns number of actions.
   * 
   * @return
   */
  public int getNumActions()
  {
    return numActions;
  }

  /**
   * Returns peak time.
   * 
   * @return
   */
  public long getPeakTime()
  {
    return peakTime;
  }

  /**
   * Resets statistics.
   *
   */
  public synchronized void reset()
  {
    totalTime = 0;
    totalNanos = 0;
    numActions = 0;
    peakTime = 0;
  }

  /**
   * Setter
   *
   * @param perfAnalysis
   */
  public void setPerfAnalysis(IPerfAnalysis perfAnalysis)
  {
    this.perfAnalysis = perfAnalysis;
  }

  /**
   * @see com.talrero.rtl.util.perf.IPerfSchema#getPerfStats()
   */
  public IPerfStats getPerfStats()
  {
    // Created lazily and reused; the anonymous stats object reads this schema's live fields, so it
    // reflects later increments and resets.
    if (ps == null)
    {
      ps = new IPerfStats()
      {
        public void clear()
        {
          JMXPerfSchema.this.reset();
        }

        public double getAvgTime()
        {
          // Integer division of milliseconds, so the average is truncated before widening to
          // double, e.g. 7 ms over 2 actions gives 3.0.
          return (numActions == 0) ? 0 : (totalTime / numActions);
        }

        public Object[] getChildrenStats()
        {
          return new Object[0];
        }

        public long getMaxActionTime()
        {
          return 0;
        }

        public long getMinActionTime()
        {
          return 0;
        }

        public IPerfSchema[] getParentSchemas()
        {
          return new IPerfSchema[0];
        }

        public IPerfAnalysis getPerfAnalysis()
        {
          return perfAnalysis;
        }

        public IPerfSchema getPerfSchema()
        {
          return JMXPerfSchema.this;
        }

        public int getTotalActions()
        {
          return numActions;
        }

        public long getTotalTime()
        {
          return totalTime;
        }
      };
    }

    return ps;
  }
}
