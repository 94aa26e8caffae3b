package com.talrero.rtl.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * TLS-based IFastOutputIO implementation.
 */
public class TLSFastOutputIO extends TLSBufferedOutputStream implements IFastOutputIO
{
  protected byte[] m_buffer = null;

  public TLSFastOutputIO(OutputStream out, String key)
  {
    super(out, key);
  }

  public void write(String str, int start, int len) throws IOException {
    //Shortcut for strings with all characters below 256
    if (len < 0) {
      throw new IndexOutOfBoundsException();
    }

    while (len > 0) {
      // Fills whatever room is left, flushes, and repeats; every char is narrowed to one byte by
      // String.getBytes.
      int todo = Math.min(buf.length-count, len);
      str.getBytes(start, start+todo, buf, count);
      count += todo;
      start += todo;
      len -= todo;
      // The buffer is flushed only when input is left over, so a final partial chunk stays
      // buffered until flush.
      if (len > 0) {
        _flushBuffer();
      }
    }
  }

  /**
   * Writes to this stream values previously copied from a character array.
   */
  public void write(char[] char_buf, int start, int len) throws IOException {
    //Shortcut for strings with all characters below 256
    if (start < 0 || start > char_buf.length ||
        len < 0 || start+len > char_buf.length || start+len < 0) {
      throw new IndexOutOfBoundsException();
    }

    while (len > 0) {
      int todo = Math.min(buf.length-count, len);
      for (int i=0; i<todo; i++) {
        // The cast keeps only the low 8 bits, so chars above 255 lose their upper bits.
        buf[count++] = (byte)char_buf[start++];
        len--;
      }
      if (len > 0) {
        _flushBuffer();
      }
    }
  }

  /**
   * Flush internal buffer
   */
  private void _flushBuffer() throws IOException {
    if (count > 0) {
      out.write(buf, 0, count);
      count = 0;
    }
  }
}
