package com.talrero.rtl.io;

import com.talrero.rtl.util.ThreadUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unsynchronized BufferedOutputStream which uses a buffer held in TLS
 * 
 */


public class TLSBufferedOutputStream extends BufferedOutputStream
{
  public static final String DEFAULT_KEY = TLSBufferedOutputStream.class.getName();

  /**
   * Just like BufferedOutputStream, but uses the buffer held in TLS.
   * 
   * @param in out underlying output stream
   * @param key TLS key to use for buffer
   */
  public TLSBufferedOutputStream(OutputStream in, String key)
  {
    // The size of 1 is a placeholder; buf is replaced by the 4096-byte buffer for this thread and
    // key.
    super(in, 1);
    buf = getBuffer(key);
  }
  
  /**
   * Retrieves a buffer from TLS, or creates and allocates one if necessary.
   * 
   * @param key TLS key to use for buffer
   */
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
  
  /**
   * This controls how many bytes have to be in the write
   * in order for us to actually use short-cut buffer
   * copying instead of just passing the call straight to
   * the parent.
   * */
  protected static final int FAST_OUTPUT_THRESHOLD = 6;

  /**
   * Copies small writes directly into the buffer.
   */
  @Override
  public void write(byte bytes[], int off, int len) throws IOException
  {
    //  just return quickly if the amount of data is small
    //   and we have space in our buffer.
    if ((len <= FAST_OUTPUT_THRESHOLD) && (len < (buf.length-count))) {
      while (len-- > 0) buf[count++] = bytes[off++];
      return;
    }
    // Larger writes, or writes that would fill the buffer, go through the parent, which may flush
    // first or write straight through.
    super.write(bytes, off, len);
  }

}
