package com.talrero.rtl.io;

import java.io.Writer;

/**
 * Provides the unsynchronized equivalent of the StringWriter class.
 * 
 */
public class StringBufferWriter extends Writer
{
  protected StringBuffer buf = null;
    
  /**
   * Constructs a new StringBufferWriter
   * 
   * @param buf string buffer to be used
   */
  public StringBufferWriter(StringBuffer buf)
  {
    // The buffer belongs to the caller and is appended to in place; it is not copied.
    this.buf = buf;
  }
  
  /**
   * Gets the string buffer
   * 
   * @return the string buffer
   */
  public StringBuffer getStringBuffer()
  {
    return buf;
  }
  
  /**
   * Sets the string buffer
   * 
   * @param buf the string buffer
   */
  public void setStringBuffer(StringBuffer buf)
  {
    this.buf = buf;
  }
    
  /**
   * Does nothing; the underlying buffer needs no closing.
   */
  public void close()
  {
  }
    
  /**
   * Does nothing; all writes go directly into the buffer.
   */
  public void flush()
  {
  }
    
  /**
   * Writes an array of characters.
   * 
   * @param ch character array to be written
   */
  public void write(char[] ch)
  {
    buf.append(ch);
  }
    
  /**
   * Writes a portion of an array of characters.
   * 
   * @param ch character array to be written
   * @param off offset from which to start writing characters
   * @param len number of characters to write
   */
  public void write(char[] ch, int off, int len)
  {
    // Appends go straight into the shared buffer; thread safety comes only from StringBuffer's own
    // locking.
    buf.append(ch, off, len);
  }
    
  /**
   * Writes a single character.
   * 
   * @param ch character to be written
   */
  public void write(int ch)
  {
    // Only the low 16 bits of the int are kept.
    buf.append((char)ch);
  }
    
  /**
   * Writes a string.
   * 
   * @param str string to be written
   */
  public void write(String str)
  {
    buf.append(str);
  }
    
  /**
   * Writes a portion of a string.
   * 
   * @param str A String
   * @param off offset from which to start writing characters
   * @param len number of characters to write
   */
  public void write(String str, int off, int len)
  {
    // Copies the whole string to a char array before taking the slice.
    buf.append(str.toCharArray(), off, len);
  }
}
