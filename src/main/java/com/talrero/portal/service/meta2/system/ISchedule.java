package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;

/**
 * The Interface ISchedule represents the schedule data and provides
 * the methods for manipulating the schedule.
 *
 */
public interface ISchedule extends IScheduleInfo, IThing {

  /** Sets the next time. */
  public void setNextTime(long nextTime) throws MetaException;

  /** Sets the schedule to a locked state. */
  public void lock() throws MetaException;

  /** Unlocks the schedule and sets the next time to a calculated time. */
  public void unlock() throws MetaException;

  /**
   * Computes the next run time after the given time, based on this schedule's every and at values.
   * It only returns the value; callers store it with setNextTime.
   */
  long computeNextTime(long time) throws MetaException;

  /**
   * Pause and resume toggle the state that isPaused reports. They are separate from lock and
   * unlock.
   */
  void pause() throws MetaException;

  void resume() throws MetaException;

  boolean isPaused() throws MetaException;
}
