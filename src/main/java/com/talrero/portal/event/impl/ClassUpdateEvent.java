/*
 * Event listing updated class names. The array constructor keeps the caller's array itself, while
 * the collection constructor copies the names into a new array.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.rtl.event.Event;

import java.util.Collection;

public class ClassUpdateEvent extends Event implements IClassUpdateEvent {
  private static final long serialVersionUID = 6194205146689208936L;
  
  protected String[] m_classNames;
  
  public ClassUpdateEvent(String[] classNames) {
    m_classNames = classNames;
  }

  public ClassUpdateEvent(Collection<String> classNames) {
    // Null or empty input becomes a zero-length array, so this constructor never leaves the field
    // null.
    if (classNames == null || classNames.isEmpty()) {
      m_classNames = new String[0];
    } else {
      m_classNames = classNames.toArray(new String[0]);
    }
  }
  
  public String[] getClassNames() {
    return m_classNames;
  }

}
