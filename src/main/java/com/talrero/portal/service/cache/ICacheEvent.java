/*
 * Defines a cache event carrying a key, cache name, size and operation code, plus a static
 * registry that routes such events to listeners. Listeners.add wraps an IListener in an adapter
 * whose onEvent casts the raw event and listener and forwards the call. instantiateOnEvent
 * registers a class through BaseListeners.ClassEvListener instead.
 */
package com.talrero.portal.service.cache;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface ICacheEvent extends IEvent
{
   //-->> Constants
   /***
    * Event types
    */
   public static final int UNKNOWN = 0;
   public static final int REFRESH = 1;
   public static final int FLUSHALL = 2;
   public static final int RESIZE = 3;
   public static final int FLUSH = 4;
   public static final int PUT = 5;

   //-->> Abstract Methods
   public ICacheKey getCacheKey();

   public String getCacheName();

   public int getSize();

   /**
    * Returns one of the event type constants, UNKNOWN through PUT (0 to 5).
    */
   public int getOperation();

   //------------------------------------------------------------------
   public static class Listeners extends IEvent.Listeners
   {
      private static class Listener extends IEvent.Listeners.Listener
      {
         Listener(IListener aListener) {super(aListener, ICacheEvent.class);}
         /**
          * Only instantiateOnEvent uses this form, pairing it with a class rather than a listener
          * object.
          */
         Listener() {super(ICacheEvent.class);}

         protected void onEvent(Object aEvent, Object aListener)
         {
            final ICacheEvent         event      = (ICacheEvent) aEvent;
            final ICacheEvent.IListener listener = (ICacheEvent.IListener) aListener;

            listener.onEvent(event);
         }
      } //-- class Listener

      public static void add(ICacheEvent.IListener aListener)
      {
         add(new ICacheEvent.Listeners.Listener(aListener));
      }

      public static void instantiateOnEvent(Class<?> aClass)
      {
         add(new BaseListeners.ClassEvListener(aClass, new ICacheEvent.Listeners.Listener()));
      }

      public static void remove(ICacheEvent.IListener aListener)
      {
         // Passes the listener itself and ICacheEvent.class to the inherited remove, not the
         // adapter that add created.
         remove(aListener, ICacheEvent.class);
      }

      public static void remove(Class<?> aClass)
      {
         remove(aClass, ICacheEvent.class);
      }
   } //-- class Listeners

   //------------------------------------------------------------------
   public interface IListener
   {
      public void onEvent(ICacheEvent aEvent);
   } //-- interface IListener
}
