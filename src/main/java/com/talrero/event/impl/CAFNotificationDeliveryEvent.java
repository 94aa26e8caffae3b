package com.talrero.event.impl;

import com.talrero.event.ICAFNotificationBean;
import com.talrero.event.ICAFNotificationDeliveryEvent;

/**
 * Delivery event carrying a notification bean; serialization and bean rebuilding come from the
 * base class.
 */
public class CAFNotificationDeliveryEvent
  extends BaseCAFNotificationEvent
  implements ICAFNotificationDeliveryEvent
{
  private static final long serialVersionUID = 1L;


  /** creates an empty event that can be raised */
  public CAFNotificationDeliveryEvent()
  {
    // empty ctor
  }

  /** creates an event with an associated bean */
  public CAFNotificationDeliveryEvent(ICAFNotificationBean cafNotificationBean)
  {
    // The base constructor serializes the bean and takes its web app ID, so a null bean fails
    // here.
    super(cafNotificationBean);
  } // end ctor

} // end CAFNotificationDeliveryEvent
