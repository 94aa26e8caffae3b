/*
 * Holds a byte array as given, and getValue returns that same array reference.
 */
package com.talrero.portal.service.sql.impl;

public class BlobWrapper {

  byte[] m_value;

  public BlobWrapper(byte[] value) {
      m_value = value;
  }

  public byte[] getValue() { return m_value; }
}
