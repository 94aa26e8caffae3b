/*
 * Event that carries one DifferenceEntry for a changed system property. The entry is stored as
 * passed and returned as is by getDifferenceEntry.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.ISystemPropertyEvent;
import com.talrero.rtl.event.Event;
import com.talrero.rtl.util.obj.DifferenceEntry;

/**
 * A Portal Event that represents changes to internal system created properties
 * (DifferenceEntry)
 */
public class SystemPropertyEvent extends Event implements ISystemPropertyEvent {
  private static final long serialVersionUID = -4921218587914690000L;

  protected DifferenceEntry m_differenceEntry;

  /**
   * Leaves the entry null, so getDifferenceEntry returns null for events built this way.
   */
  public SystemPropertyEvent() {
    super();
  }

  public SystemPropertyEvent(DifferenceEntry differenceEntry) {
    m_differenceEntry = differenceEntry;
  }

  @Override
  public DifferenceEntry getDifferenceEntry() {
    return m_differenceEntry;
  }
}
