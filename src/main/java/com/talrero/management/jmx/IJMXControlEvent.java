/*
 * Defines a control event carrying a ControlCode, its listener interface, and a Listeners helper.
 * The helper registers listeners with the shared IEvent.Listeners registry under
 * IJMXControlEvent.class. When an event is delivered, the wrapping Listener casts the event and
 * the listener back to their types and calls IListener.onEvent.
 */
package com.talrero.management.jmx;

import com.talrero.rtl.event.IEvent;

public interface IJMXControlEvent {

  public static class Listeners extends IEvent.Listeners {

    private static class Listener extends IEvent.Listeners.Listener {

      Listener(final IJMXControlEvent.IListener listener) {
        super(listener, IJMXControlEvent.class);
      }

      Listener() {
        super(IJMXControlEvent.class);
      }

      protected void onEvent(final Object ev, final Object listener) {
        ((IJMXControlEvent.IListener) listener)
            .onEvent((IJMXControlEvent) ev);
      }
    }

    public static void add(final IJMXControlEvent.IListener listener) {
      IEvent.Listeners.add(new Listeners.Listener(listener));
    }

    public static void remove(final IJMXControlEvent.IListener listener) {
      // Removes by the listener and event class, not by the wrapper object that add created.
      IEvent.Listeners.remove(listener, IJMXControlEvent.class);
    }
  }

  public interface IListener {

    void onEvent(IJMXControlEvent event);
  }

  public enum ControlCode {
    START,
    CORE_STARTED,
    REQUEST_HANDLER_STARTED,
    STOP
  };

  IJMXControlEvent.ControlCode getControlCode();
}
