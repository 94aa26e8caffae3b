/*
 * Schedule event type whose nested classes register and remove IListener callbacks. Listeners.add
 * wraps a callback in the private Listener adapter, which is bound to IScheduleEvent.class, and
 * the adapter's onEvent casts the event and the target back before calling the callback.
 * QueueListeners registers the same adapter under a string id, and removal in both classes is
 * keyed by IScheduleEvent.class.
 */
package com.talrero.portal.service.meta2.system;

import com.talrero.portal.event.IPortalEvent;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IScheduleEvent extends IPortalEvent {
  public String getScheduleEventName();

  public String getCallbackInfo();

  public static class Listeners extends IEvent.Listeners {
    public static void add(IScheduleEvent.IListener listener) {
      add(new Listener(listener));
    }

    /**
     * Unlike add, this registers the class together with a Listener created without a target.
     */
    public static void instantiateOnEvent(Class<?> clazz) {
      IEvent.Listeners.add(new BaseListeners.ClassEvListener((Class) clazz, new Listener()));
    }

    public static void remove(IScheduleEvent.IListener listener) {
      remove(listener, IScheduleEvent.class);
    }

    public static void remove(Class<?> clazz) {
      remove(clazz, IScheduleEvent.class);
    }

    private static class Listener
        extends IEvent.Listeners.Listener
    {
      Listener(IScheduleEvent.IListener listener) {
        super(listener, IScheduleEvent.class);
      }

      Listener() {
        super(IScheduleEvent.class);
      }

      /**
       * Both casts assume that only IScheduleEvent events and IListener targets reach this
       * adapter; anything else throws a ClassCastException.
       */
      protected void onEvent(Object event, Object listener) {
        ((IScheduleEvent.IListener) listener).onEvent((IScheduleEvent) event);
      }
    }
  }

  public static class QueueListeners extends IEvent.QueueListeners {
    public static void add(IScheduleEvent.IListener listener, String id) {
      add(new IScheduleEvent.Listeners.Listener(listener), id);
    }

    public static void remove(IScheduleEvent.IListener listener, String id) {
      remove(listener, IScheduleEvent.class, id);
    }
  }

  public interface IListener {
    public void onEvent(IScheduleEvent event);
  }
}
