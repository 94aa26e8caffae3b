package com.talrero.portal.service.notification;

import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Simple class for representing a text email.
 *
 */
public class SimpleEmail extends EmailRequisition
  {
  /**
   * All three parts may be null; nothing here requires a subject or a body.
   */
  private String m_subject  = null;  
  private String m_textbody = null;
  private String m_htmlbody = null;
  
  /**
   * Constructs an email with no actual recipients or sources.
   * 
   * <p/>
   * <br/><br/>This convenience constructor is used to create
   * an email bean to be completed at a later time by a client.
   * <p/>
   */
  public SimpleEmail()
    {
    }
  
  /**
   * Constructs an email with a single source and single destination.
   * 
   * @param to        the account address of the destination of the email
   * @param from      the origin of the email
   * @param subject   the subject (title) of the email
   * @param textbody  the plain text body of the email
   * @param htmlbody  the optional HTML body of the email
   */
  public SimpleEmail( String to, String from, String subject, String textbody, String htmlbody )
    { this( null, to, from, subject, textbody, htmlbody ); }
  
  /**
   * Constructs an email with a single source and single destination with no HTML body.
   *  
   * @param to          the account address of the destination of the email
   * @param from        the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   */
  public SimpleEmail( String to, String from, String subject, String textbody )
    { this( null, to, from, subject, textbody, null ); }
  
  /**
   * Constructs an email with a single source and single destination where
   * the destination is specified by a user ID.
   * 
   * @param to          the destination ID of the email
   * @param from        the account address of the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   * @param htmlbody    the optional HTML body of the email
   */
  public SimpleEmail( IThingID to, String from, String subject, String textbody, String htmlbody )
    { this( null, GeneralEmailService.getEmailAddressWithName( to ), from, 
      subject, textbody, htmlbody ); }
  
  /**
   * Constructs an email with a single source and single destination where the
   * destination is specified by a user ID.
   *  
   * @param to          the ID of the email destination
   * @param from        the account address of the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   */
  public SimpleEmail( IThingID to, String from, String subject, String textbody )
    { this( null, GeneralEmailService.getEmailAddressWithName( to ), from, 
      subject, textbody, null ); }
  
  /**
   * Constructs an email with both single source and single destination
   * specified by a user ID.
   * 
   * @param to          the ID of the destination of the email
   * @param from        the ID of the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   * @param htmlbody    the optional HTML body of the email
   */
  public SimpleEmail( IThingID to, IThingID from, String subject, String textbody, String htmlbody )
    { this( null, GeneralEmailService.getEmailAddressWithName( to ), 
      GeneralEmailService.getEmailAddressWithName( from ), 
      subject, textbody, htmlbody ); }  
  
  /**
   * Constructs an email with both single source and single destination
   * specified by a user ID.
   * 
   * @param to          the ID of the destination of the email
   * @param from        the ID of the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   */
  public SimpleEmail( IThingID to, IThingID from, String subject, String textbody )
    { this( null, GeneralEmailService.getEmailAddressWithName( to ), 
      GeneralEmailService.getEmailAddressWithName( from ), 
      subject, textbody, null ); }  

  /**
   * Constructs an email with a single source where the destination is specified
   * by the account address of the destination.
   * 
   * @param to          the account address of the destination of the email
   * @param from        the ID of the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   * @param htmlbody    the optional HTML body of the email
   */
  public SimpleEmail( String to, IThingID from, String subject, String textbody, String htmlbody )
    { this( null, to, GeneralEmailService.getEmailAddressWithName( from ), 
      subject, textbody, htmlbody ); }
  
  /**
   * Constructs an email with a single source where the destination is specified
   * by the account address of the destination.
   * 
   * @param to          the account address of the destination of the email
   * @param from        the ID of the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   */
  public SimpleEmail( String to, IThingID from, String subject, String textbody )
    { this( null, to, GeneralEmailService.getEmailAddressWithName( from ), 
      subject, textbody, null ); }  
  
  /**
   * Constructs an email with destination 
   * recipients specified by account address.
   * 
   * @param recipients  a list of account addresses of recipients of the email
   * @param to          single optional recipient of email
   * @param from        identification of the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   * @param htmlbody    the optional HTML body of the email
   */
  public SimpleEmail( String[] recipients, String to, String from, String subject, String textbody, String htmlbody )
    {
    // All other constructors except the no-argument one end here. Null or empty recipients leave
    // the set empty, and "to" may be null, including when a user ID could not be resolved.
    super( recipients, to, from );
    m_subject = subject;
    m_textbody = textbody;
    m_htmlbody = htmlbody;
    }
  
  /**
   * Constructs an email with destination 
   * recipients specified by account address.
   * 
   * @param recipients  a list of account addresses of recipients of the email
   * @param to          single optional recipient of email
   * @param from        identification of the originator of the email
   * @param subject     the subject (title) of the email
   * @param textbody    the plain text body of the email
   */
  public SimpleEmail( String[] recipients, String to, String from, String subject, String textbody )
    { this( recipients, to, from, subject, textbody, null ); }

  /**
   * Returns the subject of the email.
   * 
   * @return the subject of the email
   */
  public String getSubject() { return m_subject; }
  
  /**
   * Returns the plain text body of the email.
   * 
   * @return the plain text body of the email, null if no text body
   */
  public String getTextBody() { return m_textbody; }
  
  /**
   * Returns the HTML body of the email.
   * 
   * @return the HTML body of the email, null if no HTML body
   */
  public String getHtmlBody() { return m_htmlbody; }
  
  /**
   * Sets the subject of the email.
   * 
   * @param subject the subject of the email
   */
  public void setSubject( String subject ) { m_subject = subject; }

  /**
   * Sets the plain text body of the email.
   * 
   * @param textbody the plain text body of the email
   */
  public void setTextbody( String textbody ) { m_textbody = textbody; }
  
  /**
   * Sets the HTML body of the email.
   * 
   * @param htmlbody the HTML body of the email
   */
  public void setHtmlbody( String htmlbody ) { m_htmlbody = htmlbody; }
  }
