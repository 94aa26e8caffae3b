package com.talrero.rtl.io;

import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads several input streams one after another as a single stream.
 */
@Deprecated
public class MultiInputStream extends InputStream
{
  /**
   * Files protocol
   */
  protected static final String PROTOCOL_FILE = "file:/";
    
  /**
   * Whether added content is serialized to temporary files
   */
  protected boolean m_serialize = true;
    
  /**
   * Current index
   */
  protected int m_current = 0;
    
  /**
   * List of input streams
   */
  protected List<SubInputStream> m_files = null;
    
  /**
   * Constructs a new MultiInputStream
   */
  public MultiInputStream()
  {
    m_files = new ArrayList<SubInputStream>();
  }
    
  /**
   * Adds an input stream
   * 
   * @param in input stream to be added
   * @param path packaging path
   * @param name file name
   * @param type MIME type
   */
  public void add(InputStream in, String path, String name, String type) throws IOException
  {
    m_files.add(new SubInputStream(in, path, name, type));
  }
  
  /**
   * Adds a byte array
   * 
   * @param buf bytes to be added
   * @param path packaging path
   * @param name file name
   * @param type MIME type
   */
  public void add(byte[] buf, String path, String name, String type) throws IOException
  {
    m_files.add(new SubInputStream(buf, path, name, type));
  }
    
  /**
   * Gets the number of streams
   * 
   * @return number of streams
   */
  public int size()
  {
    return m_files.size();
  }
  
  /**
   * Gets the stream iterator
   * 
   * @return the stream iterator
   */
  public Iterator<SubInputStream> iterator()
  {
    return m_files.iterator();
  }
  
  /**
   * Gets the stream serializing property
   * 
   * @return the stream serializing property
   */
  public boolean getSerializeStreams()
  {
    return m_serialize;
  }

  /**
   * Sets the stream serializing property
   * 
   * @param value the stream serializing property
   */
  public void setSerializeStreams(boolean value)
  {
    m_serialize = value;
  }
  
  /**
   * Reads the next byte of data from the input stream
   * 
   * @return next byte of data
   * @throws IOException if an I/O error occurs
   */
  @Override
  public int read() throws IOException
  {
    int ch = -1;
    // Once m_current runs past the last sub-stream, every read returns -1.
    if (m_current < m_files.size())
    {
      InputStream in = m_files.get(m_current);
      ch = in.read();
        
      if (ch == -1)
      {
        // An exhausted sub-stream is skipped and the read moves on to the next one. This recurses
        // once for each empty stream in a row.
        m_current++;
        ch = read();
      }
    }
      
    return ch;
  }
    
  /**
   * Reads some number of bytes from the input stream
   * 
   * @param b read buffer
   * @param off offset in buf to read into
   * @param len bytes to read
   * @return actual number bytes read
   */
  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    int actualLength = -1;
    if (m_current < m_files.size())
    {
      InputStream in = m_files.get(m_current);
      actualLength = in.read(b, off, len);
        
      if (actualLength == -1)
      {
        m_current++;
        actualLength = read(b, off, len);
      }
      else if (actualLength < len)
      {
        m_current++;
        int nextLength = read(b, off + actualLength, len - actualLength);
        // When the streams after this one are all exhausted, the bytes already read are still
        // returned instead of -1.
        if (nextLength != -1)
          actualLength += nextLength;
      }
    }
    
    return actualLength;
  }
    
  /**
   * Returns the number of bytes available for reading
   * 
   * @return the number of bytes available for reading
   * @throws IOException if an I/O error occurs
   */
  @Override
  public int available() throws IOException
  {
    int a = 0;
    // Only counts streams that have not been passed yet. Streams in serialized mode may open their
    // temp file here.
    for (int i = m_current; i < m_files.size(); i++)
    {
      InputStream in = m_files.get(i);
      a += in.available();
    }
    return a;
  }
  
  /**
   * Closes this input stream and releases any system resources associated
   * with the stream
   * 
   * @throws IOException if an I/O error occurs
   */
  @Override
  public void close() throws IOException
  {
    for (int i = 0; i < m_files.size(); i++)
    {
      InputStream in = m_files.get(i);
      in.close();
    }
    // Every sub-stream is closed, which deletes any temp files, and then the list is emptied, so
    // the instance can be filled again.
    m_files.clear();
    m_current = 0;
  }
  
  /**
   * The sub input stream
   */
  public class SubInputStream extends InputStream
  {
    /**
     * Buffer grow increment
     */
    protected final int INCREMENT = 8192;

    /**
     * Packaging path
     */
    protected String m_path = null;

    /**
     * File name
     */
    protected String m_name = null;

    /**
     * MIME type
     */
    protected String m_type = null;
    
    /**
     * Serialized parameters
     */
    protected String m_param = null;

    /**
     * Byte buffer
     */
    protected byte[] m_buf = null;

    /**
     * Offset into buffer
     */
    protected int m_off = 0;

    /**
     * Length of buffer or stream
     */
    protected int m_len = 0;

    /**
     * Serialized file path
     */
    protected String m_file = null;

    /**
     * Serialized input stream
     */
    protected InputStream m_in = null;
    
    /**
     * Default constructor
     */
    public SubInputStream()
    {
    }

    /**
     * Convenience constructor
     * 
     * @param path packaging path
     * @param name file name
     * @param type MIME type
     */
    public SubInputStream(String path, String name, String type)
    {
      this();

      m_path = path;
      m_name = name;
      m_type = type;
    }

    /**
     * Convenience constructor
     * 
     * @param buf bytes to be added
     * @param path packaging path
     * @param name file name
     * @param type MIME type
     */
    public SubInputStream(byte[] buf, String path, String name, String type) throws IOException
    {
      this(path, name, type);

      if (buf != null)
        copyBytes(buf, 0, buf.length);
    }

    /**
     * Convenience constructor
     * 
     * @param stream input stream to be added
     * @param path packaging path
     * @param name file name
     * @param type MIME type
     */
    public SubInputStream(InputStream stream, String path, String name, String type) throws IOException
    {
      this(path, name, type);

      if (stream != null)
        copyInputStream(stream);
    }

    /**
     * Gets the packaging path
     * 
     * @return the packaging path
     */
    public String getPath()
    {
      return m_path;
    }

    /**
     * Sets the packaging path
     * 
     * @param value the packaging path
     */
    public void setPath(String value)
    {
      m_path = value;
    }

    /**
     * Gets the file name
     * 
     * @return the file name
     */
    public String getName()
    {
      return m_name;
    }

    /**
     * Sets the file name
     * 
     * @param value the file name
     */
    public void setName(String value)
    {
      m_name = value;
    }

    /**
     * Gets the MIME type
     * 
     * @return the MIME type
     */
    public String getType()
    {
      return m_type;
    }

    /**
     * Sets the MIME type
     * 
     * @param value the MIME type
     */
    public void setType(String value)
    {
      m_type = value;
    }

    /**
     * Copies bytes into stream
     * 
     * @param b bytes to be copied
     * @param off offset into bytes
     * @param len bytes to be copied
     */
    public void copyBytes(byte[] b, int off, int len) throws IOException
    {
      // m_serialize is read from the outer stream each time it is used. Switching it after content
      // is added makes this stream look in the wrong place for its data.
      if (m_serialize)
      {
        // Every sub-stream gets one temp file, created the first time content is written to it.
        if (m_file == null)
          m_file = FileUtil.getTempFile(null);
        // Closes any open reader of the temp file before the file is written again.
        if (m_in != null)
        {
          m_in.close();
          m_in = null;
        }
        // Each call opens the temp file anew; whether earlier content is kept or overwritten
        // depends on FileUtil.getPersistentStream.
        OutputStream out = FileUtil.getPersistentStream(PROTOCOL_FILE + m_file);
        out.write(b, off, len);
        out.close();
      }
      else
      {
        if (m_buf == null)
          m_buf = new byte[len];
        if (len > m_buf.length - m_len)
        {
          byte[] temp = new byte[m_len + len];
          System.arraycopy(m_buf, 0, temp, 0, m_len);
          m_buf = temp;
        }
        System.arraycopy(b, off, m_buf, m_len, len);
        m_len += len;
      }
    }

    /**
     * Copies an input stream
     * 
     * @param in input stream to be copied
     */
    public void copyInputStream(InputStream in) throws IOException
    {
      if (m_serialize)
      {
        if (m_file == null)
          m_file = FileUtil.getTempFile(null);
        if (m_in != null)
        {
          m_in.close();
          m_in = null;
        }
        OutputStream out = FileUtil.getPersistentStream(PROTOCOL_FILE + m_file);
        FileUtil.copyStream(in, out);
        out.close();
      }
      else
      {
        if (m_buf == null)
          m_buf = new byte[in.available()];
        // A read of 0 (possible when the buffer starts empty) adds nothing and leads to another
        // read once the buffer has been grown.
        for (int actual = 0; actual != -1; actual = in.read(m_buf, m_len, m_buf.length - m_len))
        {
          m_len += actual;
          // Growing as soon as the buffer is full keeps the next read's length above zero, for
          // example 8192 → 16384.
          if (m_len == m_buf.length)
          {
            byte[] temp = new byte[m_buf.length + INCREMENT];
            System.arraycopy(m_buf, 0, temp, 0, m_len);
            m_buf = temp;
          }
        }
      }
    }

    /**
     * Reads the next byte of data from the input stream
     * 
     * @return next byte of data
     * @throws IOException if an I/O error occurs
     */
    @Override
    public int read() throws IOException
    {
      int ch = -1;
      if (m_serialize)
      {
        // The temp file is opened lazily on the first read, so data written earlier by copyBytes
        // is already on disk.
        if (m_in == null && m_file != null)
          m_in = FileUtil.getInputStream(m_file);
        if (m_in != null)
          ch = m_in.read();
      }
      else if (m_buf != null && m_off < m_len)
        ch = m_buf[m_off++] & 0xFF;
  
      return ch;
    }

    /**
     * Reads some number of bytes from the input stream
     * 
     * @param b read buffer
     * @param off offset in buf to read into
     * @param len bytes to read
     * @return actual number bytes read
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
      int actualLength = -1;
      if (m_serialize)
      {
        if (m_in == null && m_file != null)
          m_in = FileUtil.getInputStream(m_file);
        if (m_in != null)
          actualLength = m_in.read(b, off, len);
      }
      else if (m_buf != null && m_off < m_len)
      {
        actualLength = len;
        // Clamps the copy to the bytes left; for example len 100 with 30 remaining returns 30.
        if (actualLength > m_len - m_off)
          actualLength = m_len - m_off;
        System.arraycopy(m_buf, m_off, b, off, actualLength);
        m_off += actualLength;
      }

      return actualLength;
    }

    /**
     * Returns the number of bytes available for reading
     * 
     * @return the number of bytes available for reading
     * @throws IOException if an I/O error occurs
     */
    @Override
    public int available() throws IOException
    {
      int a = 0;
      if (m_serialize)
      {
        if (m_in == null && m_file != null)
          m_in = FileUtil.getInputStream(m_file);
        if (m_in != null)
          a = m_in.available();
      }
      else
      {
        a = m_len - m_off;
      }

      return a;
    }

    /**
     * Closes this input stream and releases any system resources associated
     * with the stream
     * 
     * @throws IOException if an I/O error occurs
     */
    @Override
    public void close() throws IOException
    {
      if (m_in != null)
        m_in.close();
      m_in = null;
      // The temp file is deleted on close, so a closed sub-stream cannot be read again.
      if (m_file != null)
        new File(m_file).delete();
      m_file = null;
      m_buf = null;
      m_off = 0;
      m_len = 0;

      super.close();
    }
  }
}
