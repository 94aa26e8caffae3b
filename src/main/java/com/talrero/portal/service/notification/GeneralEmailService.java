/*
 * Keeps a lazily created singleton whose presence gates sending: send() forwards to the instance
 * only after createInstance() and before shutdown(), and otherwise returns false. Sending raises
 * an EmailDeliveryEvent carrying the requisition instead of contacting a mail server. The static
 * helpers resolve an IThingID to the principal's email, optionally with the name appended, and
 * return null on any failure instead of throwing.
 */
package com.talrero.portal.service.notification;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.meta2.directory.IPrincipal;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

import org.slf4j.Logger;

class GeneralEmailService
  {
  private static Logger           m_logger                = LoggingUtils.getLogger( "notifications", GeneralEmailService.class );
    
  private static GeneralEmailService m_singleton = null;
  
  private GeneralEmailService()
    {
    }

  synchronized static GeneralEmailService createInstance()
    {
    if ( m_singleton == null )
      {
      m_singleton = new GeneralEmailService();
      }
    return m_singleton;
    }
  
  synchronized void init( String queue_name )
    {
    }
  
  synchronized static void shutdown()
    {
    if ( m_singleton != null )
      {
      m_singleton = null;
      }
    }
  
  static boolean send( EmailRequisition email )
    {
    if ( m_singleton != null )
      return m_singleton.doSend( email );
    return false;
    }

  private boolean doSend( EmailRequisition email )
    {  
    IEmailDeliveryEvent emailEvent = new EmailDeliveryEvent( email );
    emailEvent.raise();
    // True only means the event was raised, not that any listener delivered the mail.
    return true;
    }
  
  public static String getEmailAddress( IThingID user_id )
    {
    String addr = null;
    if ( user_id != null )
      {
      try 
        {
        IThing user = user_id.getThing();
        // Only principals carry an email; any other thing yields null and a warning.
        if ( user instanceof IPrincipal )
          {
          addr = (( IPrincipal ) user).getEmail();
          if ( addr == null )
            {
            m_logger.warn( "GeneralEmailService: user " + user.getName() + " has no email address" );
            }
          }
        else
          {
          m_logger.warn( "GeneralEmailService: user id = " + user_id + " is not of type IUser but " + user.getClass().getName() );
          }
        }
      catch ( Exception ex )
        {
        m_logger.warn( "GeneralEmailService: getting email address from user id " + user_id + ", exception: " + ex.getMessage(), ex );
        }
      }
    return addr;
    }

    public static String getEmailAddressWithName( IThingID user_id )
      {
      String addr = getEmailAddress( user_id );
	  if (addr != null)
      {
        try 
        {
          // The name is appended in parentheses with no space, so address X and name Y give
          // "X(Y)"; if reading the name fails, the bare address is kept.
          String name = user_id.getThing().getName();
          if ( name != null )
            addr = addr + "(" + name + ")";
        }
        catch (Exception ex)
        {
        }
      }
	  return addr;
    }
  }
