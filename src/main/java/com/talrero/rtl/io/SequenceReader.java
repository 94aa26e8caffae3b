/*
 * Chains readers so their characters come out as one stream: each constructor primes the first
 * reader, and reads move to the next reader whenever the current one is exhausted, closing it on
 * the way. A null current reader marks the end of the sequence and makes every read return -1.
 */
package com.talrero.rtl.io;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables chaining of multiple <code>Reader</code>s.
 * 
 */
public class SequenceReader extends Reader
{
  /** Logging facility. */
  private Logger logger = LoggerFactory.getLogger(getClass());

  
  /** All readers to be used by the sequence reader. */
  private Iterator<Reader> m_SequenceIter = null;
  /** Reader that will be used now.*/
  private Reader m_CurrentReader = null;

  public SequenceReader(Iterator<Reader> iterator)
  {
    m_SequenceIter = iterator; 
    try
    {
      nextReader();
    }
    catch(IOException exc)
    {
      logger.warn(exc.getMessage(), exc);
    }
  }

  @Override
  protected void finalize() throws Throwable
  {
    m_CurrentReader = null;
    m_SequenceIter = null;
    
    super.finalize();
  }
  
  public SequenceReader(Reader r1, Reader r2)
  {
    ArrayList<Reader> v = new ArrayList<Reader>(2);
    v.add(r1);
    v.add(r2);
    m_SequenceIter = v.iterator(); 
    try
    {
      nextReader();
    }
    catch(IOException exc)
    {
      logger.warn(exc.getMessage(), exc);
    }    
  }

  /**
   * Closes the reader being left before advancing; a null element from the iterator throws
   * NullPointerException.
   */
  final void nextReader() throws IOException
  {
    if (m_CurrentReader != null)
      m_CurrentReader.close();
    if (m_SequenceIter.hasNext())
    {
      m_CurrentReader = m_SequenceIter.next();
      if (m_CurrentReader == null) throw new NullPointerException();
    }
    else
      m_CurrentReader = null;
  }

  public int read() throws IOException
  {
    if (m_CurrentReader == null) return -1;
    int c = m_CurrentReader.read();
    if (c == -1){
      nextReader();
      return read();
    }
    else return c;
  }

  public int read(char b[], int off, int len) throws IOException
  {
    if (m_CurrentReader == null)
      return -1;
    else if (b == null)
      throw new NullPointerException();
    else if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0)
      throw new IndexOutOfBoundsException();
    else if (len == 0)
      return 0;

    int n = m_CurrentReader.read(b, off, len);
    // A count of zero or less is treated as exhaustion, so the call moves on and retries with the
    // same arguments on the next reader.
    if (n <= 0)
    {
      nextReader();
      return read(b, off, len);
    }
    else
      return n;
  }

  public void close() throws IOException
  {
    // Each step closes the current reader and takes the next, so close drains and closes every
    // remaining reader in the iterator.
    do
    {
      nextReader();
    }
    while(m_CurrentReader != null);
  }
}
