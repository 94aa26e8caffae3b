package com.talrero.rtl.io;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalIOException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class allowing imediate access to the output stream content.<br>
 * The stream uses an internal <code>StringBuffer</code> to store the data
 * and provide random access to it.
 * <br>
 * 
 */
public class StringOutputStream extends OutputStream
{
  /** Default internal buffer size. */
  public static final int DEFAULT_BUFFER_SIZE = 4*1024;

  /** An internal buffer. */
  private StringBuffer m_Buffer = null;
  /** Flag indicating whether this stream has been closed. */
  private boolean m_isClosed = false;
  /** Size of the initial internal buffer.*/
  private int m_BufferSize = DEFAULT_BUFFER_SIZE;

  /**
   * The buffer is created lazily on first use, with DEFAULT_BUFFER_SIZE (4096) chars.
   */
  public StringOutputStream()
  {
  }

  public StringOutputStream(int bufferSize)
  {
    m_BufferSize = bufferSize;
  }

  @Override
  protected void finalize() throws Throwable
  {
    release();

    super.finalize();
  }
  /* (non-Javadoc)
   * @see java.io.OutputStream#close()
   */
  public void close() throws IOException
  {
    super.close();
    // Only writes are refused after close; toString() and getBuffer() keep working.
    m_isClosed = true;
  }

  /**
   *
   * @return returns the content of this buffer.
   */
  public String toString()
  {
    return getBuffer().toString();
  }

  /**
   * Clears the content of the internal buffer.
   */
  public void clearBuffer()
  {
    if (m_Buffer != null)
      m_Buffer.setLength(0);
  }

  /**
   * @return the internal buffer - the one that is used to accumulate all the incoming data.
   */
  public StringBuffer getBuffer()
  {
    if (m_Buffer == null)
    {
      m_Buffer = new StringBuffer(m_BufferSize);
    }
    return m_Buffer; 
  }

  /**
   * Releases the internal buffer, making this stream not reusable.
   */
  public void release()
  {
    if (m_Buffer != null)
    {
      m_Buffer.setLength(0);
      // Any later getBuffer() call makes a new, empty buffer.
      m_Buffer = null;
    }
  }

  /* (non-Javadoc)
   * @see java.io.OutputStream#write(int)
   */
  public void write(int b) throws IOException
  {
    if (m_isClosed)
      throw new PortalIOException(Rtl.class, "POP.011.0070");
    // Each byte turns into one char with the same value (0-255); multi-byte encodings are not
    // decoded.
    char c = (char)b;
    getBuffer().append(c);
  }
}
