/*
 * Declares the email delivery event type and typed registration helpers around the generic IEvent
 * listener registries. Listeners and QueueListeners wrap an IListener in a private adapter bound
 * to IEmailDeliveryEvent.class, whose onEvent casts the raw event and listener back to their types
 * before dispatch. instantiateOnEvent registers a listener class instead of an instance. Removal
 * goes by the listener plus this event class, and for queues also by the queue name.
 */
package com.talrero.portal.service.notification;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IEmailDeliveryEvent extends IEvent
  {
  public EmailRequisition getEmailRequisition();
  
  public interface IListener
    {
    public void onEvent( IEmailDeliveryEvent ev );
    }

  public static class Listeners extends IEvent.Listeners
    {
    private static class Listener extends IEvent.Listeners.Listener
      {
      Listener( IListener listener ) { super( listener, IEmailDeliveryEvent.class ); }
      Listener() { super( IEmailDeliveryEvent.class ); }
      /**
       * The casts hold only because the adapter is registered for this event class alone.
       */
      protected void onEvent( Object ev, Object listener ) { ((IListener) listener).onEvent( (IEmailDeliveryEvent) ev ); }
      }

    public static void add( IListener listener )
      { IEvent.Listeners.add( new Listener( listener ) ); }

    public static void instantiateOnEvent( Class<?> cls_listener )
      { IEvent.Listeners.add( new BaseListeners.ClassEvListener( cls_listener, new Listener() ) ); }
    
    public static void remove( IListener listener )
      { IEvent.Listeners.remove( listener, IEmailDeliveryEvent.class ); }

    public static void remove( Class<?> cls_listener )
      { IEvent.Listeners.remove( cls_listener, IEmailDeliveryEvent.class ); }
    }

  public static class QueueListeners extends IEvent.QueueListeners
    {
    public static void add( IListener listener, String queueName )
      { IEvent.QueueListeners.add( new Listeners.Listener( listener ), queueName ); }

    public static void remove( IListener listener, String queueName )
      { IEvent.QueueListeners.remove( listener, IEmailDeliveryEvent.class, queueName ); }
    }
  }
