/*
 * Concrete control event holding the ControlCode that listeners read through getControlCode; sent
 * with raise().
 */
package com.talrero.management.jmx;

import com.talrero.rtl.event.Event;

public class JMXControlEvent extends Event implements IJMXControlEvent {

  private ControlCode code;

  public JMXControlEvent(final ControlCode code) {
    this.code = code;
  }

  public ControlCode getControlCode() {
    return code;
  }
}
