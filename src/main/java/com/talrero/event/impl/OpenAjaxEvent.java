package com.talrero.event.impl;

import com.talrero.event.IOpenAjaxEvent;
import com.talrero.portal.webservices.SOAPMonitorData;
import com.talrero.rtl.event.Event;

/**
 * Event holding a name and an arbitrary body; listeners register through the shared Listeners and
 * SynchronousListeners.
 */
public class OpenAjaxEvent
  extends Event
  implements IOpenAjaxEvent
{
  private static final long serialVersionUID = 1L;

  private String eventName;
  private Object eventBody;

  /** default ctor */
  public OpenAjaxEvent()
  {
    // nothing todo
  } // end default ctor

  public OpenAjaxEvent(String eventName, Object eventBody)
  {
    this.eventBody = eventBody;
    this.eventName = eventName;
  } // end ctor

  public static void add(IListener listener)
  {
    Listeners.add(listener);
  } // end add


  public static void remove(IListener listener)
  {
    Listeners.remove(listener);
  } // end remove


  public static void add(ISynchronousListener listener)
  {
    SynchronousListeners.add(listener);
  } // end add


  public static void remove(ISynchronousListener listener)
  {
    SynchronousListeners.remove(listener);
  } // end remove


  public String getEventName()
  {
    return eventName;
  } // end getEventName()

  public void setEventName(String eventName)
  {
    this.eventName = eventName;
  } // end setEventName()


  public Object getEventBody()
  {
    return eventBody;
  } // end getEventBody()

  public void setEventBody(Object eventBody)
  {
    this.eventBody = eventBody;
  } // end setEventBody()

  /** overridden to skip raising SOAP Monitor events while there are no subscribers */
  public void raise()
  {
    boolean shouldRaise = true;
    // Constant first, so a null eventName is allowed and simply raises.
    if (SOAPMonitorData.OpenAjax_TOPIC.equals(eventName))
    {
      shouldRaise = SOAPMonitorData.SUBSCRIBER_COUNT.get() > 0;
    } // end if
    if (shouldRaise)
    {
      super.raise();
    } // end if
  } // end raise

} // end OpenAjaxEvent
