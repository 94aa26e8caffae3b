/*
 * Buffers an input stream with a byte array stored under a key via ThreadUtil, reused when
 * present, else created at 4096 bytes and stored.
 */
package com.talrero.rtl.io;

import com.talrero.rtl.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * BufferedInputStream which uses a buffer held in TLS.
 */
public class TLSBufferedInputStream extends BufferedInputStream
{
  public static final String DEFAULT_KEY = TLSBufferedInputStream.class.getName();

  public TLSBufferedInputStream(InputStream in, String key)
  {
    // Minimal buffer, replaced right after.
    super(in, 1);
    buf = getBuffer(key);
  }

  protected byte[] getBuffer(String key)
  {
    byte[] buffer = (byte[])ThreadUtil.getTLS(key);
    if (buffer == null)
    {
      buffer = new byte[4096];
      ThreadUtil.putTLS(key, buffer);
    }
    return buffer;
  }
}
