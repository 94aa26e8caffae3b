package com.talrero.event.impl;

import com.talrero.event.ICAFNotificationBean;
import com.talrero.event.ICAFNotificationEvent;

/**
 * Notification event; its bean is serialized at construction and rebuilt lazily after transfer.
 */
public class CAFNotificationEvent
  extends BaseCAFNotificationEvent
  implements ICAFNotificationEvent
{
  private static final long serialVersionUID = 1L;


  /** creates an empty event that can be raised */
  public CAFNotificationEvent()
  {
    // empty ctor
  }

  /** creates an event with an associated bean */
  public CAFNotificationEvent(ICAFNotificationBean cafNotificationBean)
  {
    // Calls the setter directly, which has the same effect as the base constructor with a bean.
    setCafNotificationBean(cafNotificationBean);
  } // end ctor

} // end CAFNotificationEvent
