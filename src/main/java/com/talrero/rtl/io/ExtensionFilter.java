package com.talrero.rtl.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

/**
 * An implementation of <code>FilenameFilter</code> for filenames of format 
 * "file.extension".
 */
public class ExtensionFilter implements FilenameFilter {
	/**
	 * Our filter file's extension set as an array, e.g. {".ext"}.
	 */
	protected String[] acceptable = null;
	
	/**
	 * Construct an <code>ExtensionFilter</code> with the <code>acceptable</code> 
	 * array.
	 * @param acceptable An array with all the acceptable filters already formatted,
	 *   e.g. {".xml",".dtd"}.
	 */
	public ExtensionFilter(String[] acceptable){
		super();
		this.acceptable =acceptable;
	}

	/**
	 * Construct an <code>ExtensionFilter</code> with the <code>extensions</code> 
	 * string.
	 * @param extensions The extension separated by delimiter,
	 *   e.g. ".xml .dtd".
	 */
	public ExtensionFilter(String extensions) {
        // StringTokenizer splits on whitespace by default, so ".xml .dtd" gives two entries; an
        // empty string gives an empty array that accepts nothing.
        StringTokenizer tokens = new StringTokenizer(extensions);
        int count = tokens.countTokens();
        acceptable = new String[count];
        for (int i = 0; i < count; i++)
            acceptable[i] = tokens.nextToken();
	}

	/**
	 * Test a filename against the array of extensions
	 * @param dir  the directory in which the file was found.
	 * @param name the name of the file.
	 * @return <code>true</code> if the string <code>name</code> 
	 *    ends with any string in <code>acceptable</code> or <code>false</code>
	 *    if no matches.
	 */
	public boolean accept(File dir, String name) {
	    for (int i=0; i < acceptable.length; i++) {
	    	// The match is a case-sensitive suffix test on the whole name. An entry of "xml"
	    	// without the dot would also accept "fooxml". The directory is ignored.
	    	if (name.endsWith(acceptable[i])) return true;
	    }
	    return false;
	}
}
