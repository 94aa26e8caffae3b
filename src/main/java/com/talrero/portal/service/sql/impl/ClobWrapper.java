package com.talrero.portal.service.sql.impl;

/**
 * Holds a text value that is bound as a character large object rather than a plain string.
 */
public class ClobWrapper {

  /**
   * Set only by the constructor here; the value may be null.
   */
  String m_value;

  public ClobWrapper(String value) {
      m_value = value;
  }

  public String getValue() { return m_value; }
}
