/*
 * Declares the event for a change to one property of a principal, carrying the property name, the
 * new value, an optional old value and the ID of the attribute provider. Its static helpers
 * register typed callbacks as plain, synchronous or per-queue listeners by wrapping each callback
 * in an adapter bound to IDirPrincipalModifyEvent.class. On delivery, the adapter casts the event
 * and the callback and then forwards the call.
 */
package com.talrero.portal.event.dir;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * Indicates that a principal's property has been updated.
 * <p>
 * 
 * @note <b>DO NOT cycle programmatically through attributes from this event.</b>
 */
public interface IDirPrincipalModifyEvent extends IDirPrincipalEvent  {
  public String getPropertyName();
  /**
   * The value getters return Object, so a listener must cast the result to whatever type the named
   * property holds.
   */
  public Object getPropertyValue();
  /**
   * This defaults to null, so when an implementation does not override it, a listener cannot tell
   * an absent old value from one that was never supplied.
   */
  public default Object getPropertyOldValue() { return null; }
  public IThingID getPrincipalAttributeProviderID();
  
  public static class Listeners extends IEvent.Listeners {
    private static class Listener extends IEvent.Listeners.Listener {
      Listener(IListener listener) {
        super(listener, IDirPrincipalModifyEvent.class);
      }
      Listener() {
        super(IDirPrincipalModifyEvent.class);
      }

      /**
       * A ClassCastException follows if either delivered object has a different type.
       */
      @Override protected void onEvent(final Object ev, final Object l) {
        ((IListener) l).onEvent((IDirPrincipalModifyEvent) ev);
      }
    }

    public static void add(final IListener listener) {
      // This resolves to the add inherited from IEvent.Listeners, because the Listener adapter is
      // not an IListener.
      Listeners.add(new Listener(listener));
    }
    public static void instantiateOnEvent(Class<?> cls_listener) {
      // The no-callback adapter is paired with the listener class inside ClassEvListener.
      Listeners.add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
    }

    public static void remove(final IListener listener) {
      Listeners.remove(listener, IDirPrincipalModifyEvent.class);
    }
    public static void remove(final Class<?> cls_listener) {
      Listeners.remove(cls_listener, IDirPrincipalModifyEvent.class);
    }
  }

  public static class SynchronousListeners extends IEvent.SynchronousListeners {
    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
      SynchronousListener(ISynchronousListener listener) {
        super(listener, IDirPrincipalModifyEvent.class);
      }

      @Override protected void onEvent(final Object ev, final Object l) {
        ((ISynchronousListener) l).onSynchronousEvent((IDirPrincipalModifyEvent) ev);
      }
    }

    public static void add(final ISynchronousListener listener) {
      SynchronousListeners.add(new SynchronousListener(listener));
    }

    public static void remove(final ISynchronousListener listener) {
      SynchronousListeners.remove(listener, IDirPrincipalModifyEvent.class);
    }
  }

  public static class QueueListeners extends IEvent.QueueListeners {
    public static void add(final IListener listener, String queue_name) {
      // Queue registration reuses the private adapter from Listeners, which is legal because both
      // classes are nested in this one interface.
      QueueListeners.add(new Listeners.Listener(listener), queue_name);
    }

    public static void remove(final IListener listener, String queue_name) {
      // This passes the raw callback, the event class and the queue name, not the adapter that add
      // created.
      QueueListeners.remove(listener, IDirPrincipalModifyEvent.class, queue_name);
    }
  }

  public interface ISynchronousListener {
    public void onSynchronousEvent(IDirPrincipalModifyEvent event);
  }

  public interface IListener {
    public void onEvent(IDirPrincipalModifyEvent event);
  }
}
