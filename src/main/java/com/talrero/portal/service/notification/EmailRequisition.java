package com.talrero.portal.service.notification;

import com.talrero.portal.service.meta2.thing.IThingID;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Base for every email type. It holds an optional single "to" address and a de-duplicated set of
 * recipient addresses. Subclasses supply the content.
 */
public abstract class EmailRequisition implements Serializable
  {
  private static final long serialVersionUID = -3377186751451886734L;

  /**
   * A HashSet drops duplicate addresses and does not keep the order they were added in, so
   * toString() and the iterator list recipients in no fixed order.
   */
  private Set<String>   m_recipients = new HashSet<String>();

  private String        m_to = null;
  private String        m_from = null;
  
  /**
   * Protected constructor. Assigns the destination of the email (if any)
   * along with the source information to be associated with the email.
   * 
   * <br/><br/>Clients will construct specific subclasses of this type
   * (e.g. {@link SimpleEmail}, {@link DynamicEmail}) to represent email.
   * 
   * @param recipients a list of account addresses of recipients of the email
   * @param to         single optional recipient of email
   * @param from       identification of the originator of the email
   */
  protected EmailRequisition( String[] recipients, String to, String from )
    {
    m_to = to;
    m_from = from;
    // Runs after "to" and "from" are set. A null or empty array is ignored, so the recipient set
    // stays empty.
    this.addRecipient( recipients );
    }    
  
  protected EmailRequisition()
    {    
    }    
  
  /**
   * Send the email designated by this email requisition.
   * 
   * <br/><br/>The email requisition must contain
   * the appropriate information required to send an email (e.g.
   * at least one recipient, valid <i>From</i>, etc.)
   * 
   * @return true if the email request was successful; false if not
   */
  public boolean send()
    {
    // At least one destination is needed: either "to" or a non-empty recipient set. "from" is not
    // checked. The result is also false if the service is not initialized.
    if ( m_to == null && m_recipients.size() == 0 )
      return false;
    return GeneralEmailService.send( this );
    }
  
  /**
   * Add a recipient (account address) to the set of destinations for the email.
   *  
   * <br/><br/>If the account is not appropriately formed, nothing happens.
   * 
   * @param recipient the account address of the email recipient
   */
  public void addRecipient( String recipient )
    {
    // Null and empty strings are dropped here, but the array overload below adds null or empty
    // elements unchanged.
    if ( recipient == null || recipient.length() == 0 )
      return;
    
    addRecipient( new String[] { recipient } );
    }
  
  /**
   * Add recipients (account addresses) to the set of destinations for the email.
   *  
   * <br/><br/>If the accounts are not appropriately formed, nothing happens.
   * 
   * @param recipients the set of account addresses of the email recipients
   */
  public void addRecipient( String recipients[] )
    {
    if ( recipients == null || recipients.length == 0 )
      return;

    for ( int i = 0; i < recipients.length; i++ )
      m_recipients.add( recipients[ i ] );
    }
  
  /**
   * Add a user (by unique user identifier) to the set of destinations for the
   * email.
   * 
   * @param user_id the identifier of the user to whom email should be sent
   */
  public void addRecipient( IThingID user_id )
    {
    // An unresolvable user yields a null address, which the string overload above silently
    // ignores. Unlike the constructors, this adds the bare address without the "(name)" suffix.
    this.addRecipient( GeneralEmailService.getEmailAddress( user_id ) );
    }
  
  /**
   * Returns the single optional destination for the email.
   *  
   * @return the single optional destination for the email
   */
  public String getTo() { return m_to; }
  
  /**
   * Returns the optional originator for the email.
   * 
   * @return the originator for the email
   */
  public String getFrom() { return m_from; }
  
  /**
   * Sets the single optional destination for the email.
   * 
   * @param to the single optional destination for the email
   */
  public void setTo( String to ) { m_to = to; }
  
  /**
   * Sets the optional originator for the email.
   * 
   * @param from the optional originator for the email
   */
  public void setFrom( String from ) { m_from = from; }
  
  /**
   * Returns the count of the number of recipients of the email.
   * 
   * @return the count of the number of recipients of the email
   */
  public int getRecipientCount() { return m_recipients.size(); }
  
  /**
   * Returns an iterator of the destinations of the email.
   * 
   * @return an iterator of the destinations of the email
   */
  public Iterator<String> recipicientIterator() { return m_recipients.iterator(); }
  
  /**
   * Lists only "from" and the recipient set; "to" is left out. For example, from "a" with
   * recipients x and y gives "EmailRequisition: from=a, recipients=[x, y]", in set order.
   */
  public String toString()
    {
    StringBuilder recip_csv = new StringBuilder( "[" );
    Iterator<String> recip_iter = this.recipicientIterator();
    boolean first = true;
    while ( recip_iter.hasNext() )
      {
      if ( first == false )
        recip_csv.append( ", " );
      recip_csv.append( recip_iter.next() );
      first = false;
      }
    recip_csv.append( "]" );
    return String.format( "EmailRequisition: from=%s, recipients=%s", this.getFrom(), recip_csv );
    }
  }
