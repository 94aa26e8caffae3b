package com.talrero.rtl.io;

import java.io.StringReader;

/**
 * This class allows to retrieve the content of a string reader directly.
 *
 */
public class StringAccessReader extends StringReader {
	/**
	 * Holds the whole source string, so toString() returns all of it no matter how much has been
	 * read.
	 */
	private String m_String = null;
	
  /**
   * Creates a new StringReader .
   *
   * @param s
   *            String providing the character stream Reader.
   */
	public StringAccessReader(String s) {
		super(s);
		m_String = s;
	}
	
	/**
	 * Basic toString() method to directly retrieve String content.
	 */
	public String toString() {
		return m_String;
	}
}
