/*
 * Declares the principal lifecycle event type and the static helpers that register callbacks for
 * it as plain listeners, synchronous listeners or listeners on a named queue. Each add wraps the
 * caller's callback in an adapter bound to IDirPrincipalLifecycleEvent.class. When an event is
 * delivered, the adapter casts the objects back and forwards them to the typed callback. Each
 * remove passes the base registry the raw callback plus that class, not the adapter that add
 * built.
 */
package com.talrero.portal.event.dir;

import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * Indicates that a lifecycle action (one of the ACTION_* values) has occurred for a principal.
 */
public interface IDirPrincipalLifecycleEvent extends IDirPrincipalEvent  {
  /**
   * The action codes run from -1 to 4 with no repeats, so each int names exactly one action, and
   * only PRE_INITIALIZE is negative.
   */
  public static final int ACTION_PRE_INITIALIZE = -1;
  public static final int ACTION_INITIALIZED = 0;
  public static final int ACTION_CREATED = 1;
  public static final int ACTION_DELETED = 2;
  public static final int ACTION_GROUP_MEMBERSHIP_CHANGED = 3;
  public static final int ACTION_ROLE_MEMBERSHIP_CHANGED = 4;

  public int getAction();

  public static class Listeners extends IEvent.Listeners {
    private static class Listener extends IEvent.Listeners.Listener {
      Listener(IListener listener) {
        super(listener, IDirPrincipalLifecycleEvent.class);
      }
      Listener() {
        super(IDirPrincipalLifecycleEvent.class);
      }

      /**
       * Both casts throw ClassCastException if the registry delivers an event or a callback of any
       * other type.
       */
      @Override protected void onEvent(final Object ev, final Object l) {
        ((IListener) l).onEvent((IDirPrincipalLifecycleEvent) ev);
      }
    }

    public static void add(final IListener listener) {
      // This call is not recursive: a Listener is not an IListener, so it resolves to the add
      // inherited from IEvent.Listeners.
      Listeners.add(new Listener(listener));
    }
    public static void instantiateOnEvent(Class<?> cls_listener) {
      // The adapter is built without a callback, and the listener class goes to ClassEvListener
      // alongside it instead.
      Listeners.add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
    }

    public static void remove(final IListener listener) {
      Listeners.remove(listener, IDirPrincipalLifecycleEvent.class);
    }
    public static void remove(final Class<?> cls_listener) {
      Listeners.remove(cls_listener, IDirPrincipalLifecycleEvent.class);
    }
  }

  public static class SynchronousListeners extends IEvent.SynchronousListeners {
    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener {
      SynchronousListener(ISynchronousListener listener) {
        super(listener, IDirPrincipalLifecycleEvent.class);
      }

      /**
       * This adapter calls onSynchronousEvent rather than onEvent, so a callback registered here
       * must implement ISynchronousListener.
       */
      @Override protected void onEvent(final Object ev, final Object l) {
        ((ISynchronousListener) l).onSynchronousEvent((IDirPrincipalLifecycleEvent) ev);
      }
    }

    public static void add(final ISynchronousListener listener) {
      SynchronousListeners.add(new SynchronousListener(listener));
    }

    public static void remove(final ISynchronousListener listener) {
      SynchronousListeners.remove(listener, IDirPrincipalLifecycleEvent.class);
    }
  }

  public static class QueueListeners extends IEvent.QueueListeners {
    public static void add(final IListener listener, String queue_name) {
      // This reuses the private Listeners.Listener adapter, which Java allows because both nested
      // classes belong to the same top-level interface.
      QueueListeners.add(new Listeners.Listener(listener), queue_name);
    }

    public static void remove(final IListener listener, String queue_name) {
      QueueListeners.remove(listener, IDirPrincipalLifecycleEvent.class, queue_name);
    }
  }

  public interface ISynchronousListener {
    public void onSynchronousEvent(IDirPrincipalLifecycleEvent event);
  }

  public interface IListener {
    public void onEvent(IDirPrincipalLifecycleEvent event);
  }
}
