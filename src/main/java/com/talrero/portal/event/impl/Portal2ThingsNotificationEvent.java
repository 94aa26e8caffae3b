/*
 * Two-things event built from an operation only, which also carries a notification subject and
 * body. Both start null. The getters and setters take a locale but ignore it, so a single value
 * serves every locale.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IPortalNotificationEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Locale;

public class Portal2ThingsNotificationEvent extends Portal2ThingsEvent implements IPortalNotificationEvent {
  private static final long serialVersionUID = 7492482054831894140L;
  
  /**
   * Package-private, so other classes in this package can read or set these fields directly
   * without the setters.
   */
  String m_subject;
  String m_body;

  public Portal2ThingsNotificationEvent(IThingID subscriptionSourceID, IThingID notificationSourceID,
      int operation) {
    super(subscriptionSourceID, notificationSourceID, operation);
  }

  public String getSubject(Locale locale) {
    // locale is not used
    return m_subject;
  }
  
  public String getBody(Locale locale) {
    // locale is not used
    return m_body;
  }
  
  public void setSubject(Locale locale, String subject) {
    // locale is not used
    m_subject = subject;
  }
  
  public void setBody(Locale locale, String body) {
    // locale is not used
    m_body = body;
  }
  
}
