/*
 * Event that carries one alert for a principal: the constructor stores the recipient id, the
 * delivery-method value, the subject, the text and HTML bodies and the content type. There are no
 * setters, so the getters return exactly what was passed in.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IAlertEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.Event;

public class AlertEvent extends Event implements IAlertEvent {
  private static final long serialVersionUID = -8560480266842681029L;
  
  private IThingID m_principalId = null;
  /**
   * Held as a plain int and returned unchanged; nothing here checks its value.
   */
  private int m_deliveryMethods = 0;
  private String m_contentType = null;
  
  private String m_subject = null;
  private String m_textBody = null;
  private String m_htmlBody = null;
  
  /**
   * Every argument is stored as given, including nulls. Content type comes last here, although its
   * field is declared before the subject.
   */
  public AlertEvent(IThingID principal_id, int deliveryMethods, String subject, 
          String textBody, String htmlBody, String contentType) {
    m_principalId = principal_id;
    m_deliveryMethods = deliveryMethods;
    m_subject = subject;
    m_textBody = textBody;
    m_htmlBody = htmlBody;
    m_contentType = contentType;
  }
  
  // IAlertEvent implementation.
  
  public IThingID getPrincipalId() {
    return m_principalId;
  }
  
  public int getDeliveryMethods() {
    return m_deliveryMethods;
  }
  
  public String getSubject() {
    return m_subject;
  }
  
  public String getTextBody() {
    return m_textBody;
  }
  
  public String getHtmlBody() {
    return m_htmlBody;
  }
  
  public String getContentType() {
    return m_contentType;
  }
}
