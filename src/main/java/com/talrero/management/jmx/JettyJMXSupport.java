/*
 * Singleton control-event listener. init() registers it once and raises START, and on START it
 * raises CORE_STARTED. shutdown() unregisters it and drops the singleton, so a later init()
 * creates a new one.
 */
package com.talrero.management.jmx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JettyJMXSupport implements IJMXControlEvent.IListener {

  private Logger logger = LoggerFactory.getLogger(getClass());

  private static JettyJMXSupport support;

  private boolean started = false;

  private JettyJMXSupport() {
    support = this;
  }

  public static void init() {
    if ( support == null ) {
      support = new JettyJMXSupport();
      IJMXControlEvent.Listeners.add(support);
    }
    // Raised on every init() call, so calling init() twice raises START, and then CORE_STARTED,
    // twice.
    new JMXControlEvent(IJMXControlEvent.ControlCode.START).raise();
  }

  public static void shutdown() {
    if (support != null) {
      IJMXControlEvent.Listeners.remove(support);
      support = null;
    }
  }

  public void onEvent(final IJMXControlEvent ev) {
    if (IJMXControlEvent.ControlCode.START == ev.getControlCode()) {
      initialize();
    }
  }

  private void initialize() {
    try {
      if (!started) {
        started = true;
      }
      new JMXControlEvent(IJMXControlEvent.ControlCode.CORE_STARTED).raise();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }

  }
}
