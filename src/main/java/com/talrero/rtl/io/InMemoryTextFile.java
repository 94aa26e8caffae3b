package com.talrero.rtl.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to read a text file into memory and manipulate that file on a per line basis.
 * It removes all comment lines (lines starting with #, // or ; are considered comments),
 * and provides each line of the file as a separate entry. Also, it trims each line of surrounding white space.
 * 
 */
public class InMemoryTextFile
{
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  /**
   * Defines the default list of comment prefixes
   */
  private static final String []DEFAULT_COMMENT_PREFIXES = {"#", ";", "//"};
  /**
   * Defines the default number of comment prefixes
   */
  private static final int DEFAULT_PREFIXES_COUNT = DEFAULT_COMMENT_PREFIXES.length;

  /**
   * Actual list of lines of the text.
   */
  private List<String> m_Lines = new ArrayList<String>();
  /** File name of the input file. Initialized to null, i.e. "no name". */
  private String m_FileName = null;
  /** Indicates whether empty lines should be skipped while reading the file from disk. */
  private boolean m_SkipEmptyLines = true;

  /**
   * Constructs an in-memory copy of the text content from an incoming stream.
   * @param inputStream input file stream
   */
  public InMemoryTextFile(InputStream inputStream)
  {
    load(inputStream);
  }
  
  /**
   * object destructor.
   */
  @Override
  protected void finalize() throws Throwable
  {
    // Guards against a second run once m_Lines has already been set to null.
    if (m_Lines != null)
    {
      m_Lines.clear();
      m_Lines = null;
    }
    m_FileName = null;
    
    super.finalize();
  }

  /**
   * Determines if the given file line represents a comment.
   * Comments are defined as text lines starting from #, ; or //
   * @param fileLine string line to be checked for comment prefix
   * @return true if this is a comment, false otherwise.
   */
  public static boolean isComment(String fileLine)
  {
    // A line such as "#x" or "//x" matches; a prefix that shows up later in the line does not make
    // it a comment.
    for(int i = 0; i < DEFAULT_PREFIXES_COUNT; i++)
      if (fileLine.startsWith(DEFAULT_COMMENT_PREFIXES[i]))
        return true;
    
    return false;
  }
  
  /**
   * Merges a text line into internal line collection. It skips the line if it is determined to be a comment.
   * It also skips empty lines, and lines with white spaces in them only
   * @param fileLine line to be merged
   */
  private void processLine(String fileLine)
  {
    String strTrimmed = fileLine.trim();
    // Blank or whitespace-only lines are dropped here because m_SkipEmptyLines is always true;
    // with it false they would reach m_Lines as empty strings.
    if (m_SkipEmptyLines && (strTrimmed.length() == 0))
      return;

    // The prefix check runs on the trimmed text, so an indented "  # note" still counts as a
    // comment.
    if (isComment(strTrimmed))
      return;
    
    m_Lines.add(strTrimmed);
  }

  /**
   * Loads the actual contents of the text file.
   * @param inputStream input file stream
   */
  private void load(InputStream inputStream)
  {
    // A null stream leaves the file empty (zero lines) and logs an error instead of throwing.
    if (inputStream == null)
    {
      logger.error("load: null input stream.");
      return;
    }
    try
    {
      // The platform default charset is used to decode the stream.
      InputStreamReader streamReader = new InputStreamReader(inputStream);
      BufferedReader bufferReader = new BufferedReader(streamReader);
      try
      {
        for(String fileLine = bufferReader.readLine(); fileLine != null; fileLine = bufferReader.readLine())
          processLine(fileLine);
      }
      finally
      {
        // The given stream is closed here as well, so callers must not read from it after
        // construction.
        bufferReader.close();
        streamReader.close();
      }
    }
    catch(IOException exc)
    {
      // A read error is logged and swallowed; lines read before the failure stay in m_Lines.
      logger.error(exc.getMessage(), exc);
    }
  }

  /**
   * Assigns a logical file name to this in memory file.
   * @param fileName logical file name
   */
  public void setFileName(String fileName)
  {
    m_FileName = fileName;
  }

  /**
   * 
   * @return logical file name
   */
  public String getFileName()
  {
    return m_FileName;
  }

  /**
   * 
   * @return returns the number of lines in this in memory file.
   */
  public int getLineCount()
  {
    return m_Lines.size();
  }

  /**
   *
   * @param index index of the requested line. The index has to be in the range of [0, GetLineCount() - 1].
   * @return indicated text line.
   */
  public String getLine(int index) 
  {
    return m_Lines.get(index);
  }

  /**
   * Provides a copy of all lines in this in memory text file.
   * @return array list of strings - one string per line.
   */
  public List<String> getLinesCopy() 
  {
    // The returned list is separate, so changing it does not touch this file's lines.
    return new ArrayList<String>(m_Lines);
  }
}
