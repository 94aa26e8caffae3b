/*
 * Declares the event telling listeners that a directory system object should be refreshed,
 * identified by a type code and a thing ID. It extends INotifiableEvent and offers the same three
 * registration paths as the other directory events: plain, synchronous and queued. Each path wraps
 * the caller's typed callback in an adapter bound to IDirSystemObjRefreshEvent.class that casts
 * delivered objects before forwarding them.
 */
package com.talrero.portal.event.dir;

import com.talrero.caf.event.INotifiableEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

public interface IDirSystemObjRefreshEvent extends INotifiableEvent {
  /**
   * The type codes 0 to 3 are distinct. The first three match the values of IDirServiceEvent's
   * DIR_SERVICE, ATTR_PROVIDER and ROLE_PROVIDER, while TYPE_SEC_SVC has no counterpart there.
   */
  public static final int TYPE_DIR_SVC           = 0;
  public static final int TYPE_ATTR_PROVIDER     = 1;
  public static final int TYPE_ROLE_PROVIDER     = 2;
  public static final int TYPE_SEC_SVC           = 3;
  
  public int getType();
  public IThingID getThingID();
  
  public static class Listeners extends IEvent.Listeners {

    private static class Listener extends IEvent.Listeners.Listener{
      Listener(IListener listener){
        super(listener, IDirSystemObjRefreshEvent.class);
      }
      Listener() {
        super(IDirSystemObjRefreshEvent.class);
      }
      /**
       * A ClassCastException is thrown if the event or the callback is of another type.
       */
      @Override protected void onEvent(final Object ev, final Object l) {
        ((IListener) l).onEvent((IDirSystemObjRefreshEvent) ev);
      }
    }

    public static void add(final IListener listener) {
      // This is not recursive: the adapter is not an IListener, so the inherited add is chosen.
      Listeners.add(new Listener(listener));
    }
    public static void instantiateOnEvent(Class<?> cls_listener) {
      // A callback-less adapter travels with the listener class inside ClassEvListener.
      Listeners.add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
    }
    public static void remove(final IListener listener) {
      Listeners.remove(listener, IDirSystemObjRefreshEvent.class);
    }
    public static void remove(final Class<?> cls_listener) {
      Listeners.remove(cls_listener, IDirSystemObjRefreshEvent.class);
    }
  }

  public static class SynchronousListeners extends IEvent.SynchronousListeners {

    private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener{
      SynchronousListener(ISynchronousListener listener){
        super(listener, IDirSystemObjRefreshEvent.class);
      }
      @Override protected void onEvent(final Object ev, final Object l) {
        ((ISynchronousListener) l).onSynchronousEvent((IDirSystemObjRefreshEvent) ev);
      }
    }

    public static void add(final ISynchronousListener listener) {
      // A synchronous callback is registered through IEvent.SynchronousListeners and invoked
      // through onSynchronousEvent.
      SynchronousListeners.add(new SynchronousListener(listener));
    }
    public static void remove(final ISynchronousListener listener) {
      SynchronousListeners.remove(listener, IDirSystemObjRefreshEvent.class);
    }
  }

  public static class QueueListeners extends IEvent.QueueListeners {
    public static void add(final IListener listener, String queue_name) {
      // The private Listeners.Listener adapter is reused here, which is legal because both classes
      // are nested in this interface.
      QueueListeners.add(new Listeners.Listener(listener), queue_name);
    }

    public static void remove(final IListener listener, String queue_name) {
      // This passes the raw callback, the event class and the queue name, not the adapter that add
      // created.
      QueueListeners.remove(listener, IDirSystemObjRefreshEvent.class, queue_name);
    }
  }

  public interface ISynchronousListener {
    public void onSynchronousEvent(IDirSystemObjRefreshEvent event);
  }

  public interface IListener {
    public void onEvent(IDirSystemObjRefreshEvent event);
  }

}
