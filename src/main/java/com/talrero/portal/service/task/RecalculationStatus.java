/*
 * Holds one snapshot of a status recalculation for a task type: whether it is running or has
 * failed, when it started, task counts, and progress and timing figures. It is a plain mutable
 * bean with no logic: each field is set through the all-arguments constructor or its setter and
 * read back unchanged. Any relation between the figures, such as processed against votable, holds
 * only if whoever fills the bean keeps it.
 */
package com.talrero.portal.service.task;

import java.util.Date;

public class RecalculationStatus
{
  /**
   * Kept as a string; nothing here checks or parses it.
   */
  private String taskTypeID;

  private boolean isRecalculating;

  private boolean isFailed;

  /**
   * The setter stores the given Date reference and the getter returns that same object, so
   * changing a returned Date changes this status.
   */
  private Date startTime;

  /**
   * Counts are long while progress and times are int; nothing here keeps processed within votable
   * or votable within total.
   */
  private long totalTaskCount;

  private long votableTaskCount;

  private long processedTaskCount;

  /**
   * Stored as given; no range such as 0 to 100 is enforced.
   */
  private int recalculationProgress;

  private int elapsedTime;

  private int remainingTime;

  /**
   * Leaves taskTypeID and startTime null, every number zero and both flags false until setters
   * run.
   */
  public RecalculationStatus()
  {
    super();
  }

  /**
   * Arguments must follow field order: taskTypeID, the two flags, startTime, the three long
   * counts, then progress, elapsed and remaining; the compiler cannot catch two swapped values of
   * the same type.
   */
  public RecalculationStatus(String taskTypeID, boolean isRecalculating, boolean isFailed, Date startTime,
      long totalTaskCount, long votableTaskCount, long processedTaskCount, int recalculationProgress, int elapsedTime,
      int remainingTime)
  {
    super();
    this.taskTypeID = taskTypeID;
    this.isRecalculating = isRecalculating;
    this.isFailed = isFailed;
    this.startTime = startTime;
    this.totalTaskCount = totalTaskCount;
    this.votableTaskCount = votableTaskCount;
    this.processedTaskCount = processedTaskCount;
    this.recalculationProgress = recalculationProgress;
    this.elapsedTime = elapsedTime;
    this.remainingTime = remainingTime;
  }

  public String getTaskTypeID()
  {
    return taskTypeID;
  }

  public void setTaskTypeID(String taskTypeID)
  {
    this.taskTypeID = taskTypeID;
  }

  public boolean isRecalculating()
  {
    return isRecalculating;
  }

  public void setRecalculating(boolean isRecalculating)
  {
    this.isRecalculating = isRecalculating;
  }

  public Date getStartTime()
  {
    return startTime;
  }

  public void setStartTime(Date startTime)
  {
    this.startTime = startTime;
  }

  public long getTotalTaskCount()
  {
    return totalTaskCount;
  }

  public void setTotalTaskCount(long totalTaskCount)
  {
    this.totalTaskCount = totalTaskCount;
  }

  public long getVotableTaskCount()
  {
    return votableTaskCount;
  }

  public void setVotableTaskCount(long votableTaskCount)
  {
    this.votableTaskCount = votableTaskCount;
  }

  public long getProcessedTaskCount()
  {
    return processedTaskCount;
  }

  public void setProcessedTaskCount(long processedTaskCount)
  {
    this.processedTaskCount = processedTaskCount;
  }

  public int getRecalculationProgress()
  {
    return recalculationProgress;
  }

  public void setRecalculationProgress(int recalculationProgress)
  {
    this.recalculationProgress = recalculationProgress;
  }

  public int getElapsedTime()
  {
    return elapsedTime;
  }

  public void setElapsedTime(int elapsedTime)
  {
    this.elapsedTime = elapsedTime;
  }

  public int getRemainingTime()
  {
    return remainingTime;
  }

  public void setRemainingTime(int remainingTime)
  {
    this.remainingTime = remainingTime;
  }

  public boolean isFailed()
  {
    return isFailed;
  }

  public void setFailed(boolean isFailed)
  {
    this.isFailed = isFailed;
  }
}
