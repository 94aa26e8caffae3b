/*
 * Event that wraps one email requisition; GeneralEmailService raises it to send, and listeners
 * read the requisition back through getEmailRequisition.
 */
package com.talrero.portal.service.notification;

import com.talrero.rtl.event.Event;

public class EmailDeliveryEvent extends Event implements IEmailDeliveryEvent
  {
  private static final long serialVersionUID = -4965339699567861082L;

  private EmailRequisition m_emailRequisition;
  
  public EmailDeliveryEvent( EmailRequisition email )
    {
    m_emailRequisition = email;
    }
    
  @Override
  public EmailRequisition getEmailRequisition()
    {
    return m_emailRequisition;
    }
  }
