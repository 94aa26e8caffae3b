package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.MetaException;

/**
 * The Interface IScheduleInfo defines methods for retrieving values from schedule data.
 */
public interface IScheduleInfo {
  /**
   * Gets the <em>every</em> value in a schedule.
   *
   * @return the <em>every</em> value in a schedule.
   *
   * @throws MetaException
   */
  String getEvery() throws MetaException;

  /**
   * Gets the <em>at</em> values in a schedule.
   *
   * @return the <em>at</em> value in a schedule.
   *
   * @throws MetaException
   */
  String getAt() throws MetaException;

  /**
   * Gets the event name invoked by the schedule.
   *
   * @return the event name invoked by the schedule.
   *
   * @throws MetaException
   */
  String getEventName() throws MetaException;

  /**
   * Gets the next scheduled time.
   *
   * @return the next schedule time in a form of long.
   *
   * @throws MetaException
   */
  long getNextTime() throws MetaException;

  /**
   * Prepares the schedule data based on some string parameters.
   *
   * @param cEvery the recurrence value for scheduling.
   * @param cAt the absolute time value for scheduling.
   * @param cEventName the event name it is going to fire.
   *
   * @throws MetaException
   */
  void setScheduleInfo(String cEvery, String cAt, String cEventName) throws MetaException;

  /**
   * Directly put values of the schedule data.
   *
   * @param cEvery the recurrence value for scheduling.
   * @param cAt the absolute time value for scheduling.
   * @param cEventName the event name it is going to fire.
   * @param iNextTime the next scheduled time.
   *
   * @throws MetaException
   */
  void putScheduleInfo(String cEvery, String cAt, String cEventName, long iNextTime) throws MetaException;
}
