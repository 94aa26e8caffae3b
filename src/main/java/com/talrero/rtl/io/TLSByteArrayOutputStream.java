package com.talrero.rtl.io;

import com.talrero.rtl.util.ThreadUtil;

import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream which uses a buffer held in TLS
 * 
 */
public class TLSByteArrayOutputStream extends ByteArrayOutputStream
{
  public static final String DEFAULT_KEY = TLSByteArrayOutputStream.class.getName();

  /**
   * Name of the TLS key for the buffer
   */
  protected String m_TLSKey = TLSByteArrayOutputStream.class.getName();

  /**
   * Whether this stream expands the associated TLS key if
   * and when a new buffer is allocated.
   *
   * This comes in handy if some other code wants to reuse this
   * stream's initial buffer, instead of allocating its own.
   */
  protected boolean m_expandTLS = false;

  /**
   * Constructs a new TLSByteArrayOutputStream
   *
   * @param key TLS key to use for this stream
   */
  public TLSByteArrayOutputStream(String key)
  {
    m_TLSKey = key;
    m_expandTLS = false;
    // The buffer may come back holding old bytes from an earlier user on this thread; count starts
    // at 0, so only bytes written from now on count.
    buf = getBuffer();
  }

  /**
   * Constructs a new TLSByteArrayOutputStream
   *
   * @param key       TLS key to use for this stream
   * @param expandTLS whether to expand the TLS buffer
   *                  we are using if we need to allocate
   *                  a new buffer.
   */
  public TLSByteArrayOutputStream(String key, boolean expandTLS)
  {
    m_TLSKey = key;
    m_expandTLS = expandTLS;
    buf = getBuffer();
  }


  /**
   * Prevents the internal copying of data in toByteArray() call.
   * Instead, the actual internal buffer is returned.<br>
   * For accurate buffer's size use {@link java.io.ByteArrayOutputStream#size()}.
   *
   * @return the actual used buffer
   */
  public byte[] toByteArrayNoCopy()
  {
    // The array may be longer than the data written and may be shared through TLS; only the first
    // size() bytes are valid.
    return buf;
  }

  /**
   * Retrieves a buffer from TLS, or creates and allocates one if necessary.
   */
  protected byte[] getBuffer()
  {
    byte[] buffer = (byte[])ThreadUtil.getTLS(m_TLSKey);
    if (buffer == null)
    {
      buffer = new byte[4096];
      ThreadUtil.putTLS(m_TLSKey, buffer);
    }
    return buffer;
  }

  /**
   * Sets the buffer for this stream in the TLS.  Used if the
   * buffer needs to be expanded or reallocated.
   *
   * @param newBuf new buffer to store in the TLS
   */
  protected void setBuffer(byte[] newBuf)
  {
    ThreadUtil.putTLS(m_TLSKey, newBuf);
  }



  /**
   * Just like ByteArrayOutputStream, but writes into the TLS-held buffer.
   */
  public synchronized void write(byte bytes[], int off, int len) {
    // The check (off + len) < 0 catches int overflow in the offset sum.
    if ((off < 0) || (off > bytes.length) || (len < 0) ||
        ((off + len) > bytes.length) || ((off + len) < 0)) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return;
    }
    int newSize = count + len;
    ensureCapacity(newSize);
    System.arraycopy(bytes, off, buf, count, len);
    count = newSize;
  }

  /**
   * Just like ByteArrayOutputStream, but writes into the TLS-held buffer.
   */
  public synchronized void write(int i) {
    int newSize = count + 1;
    ensureCapacity(newSize);
    buf[count] = (byte)i;
    count = newSize;
  }

  /**
   * Grows the buffer if it is smaller than the requested size.
   *
   * @param newSize how big the buffer needs to be
   */
  protected void ensureCapacity(int newSize) {
    if (newSize > buf.length) {
      // The buffer at least doubles; for example 4096 with newSize 5000 gives 8192.
      byte newbuf[] = new byte[Math.max(buf.length << 1, newSize)];
      // Unless m_expandTLS is set, the grown buffer stays with this stream only and TLS keeps the
      // smaller original.
      if (m_expandTLS)
      {
        setBuffer(newbuf);
      }
      System.arraycopy(buf, 0, newbuf, 0, count);
      buf = newbuf;
    }
  }

}
