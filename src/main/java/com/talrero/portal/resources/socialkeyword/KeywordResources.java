/*
 * Maps keyword error codes to message texts through the standard ListResourceBundle lookup, with
 * getContents handing the shared table to the superclass. Texts hold zero to three
 * MessageFormat-style placeholders that callers fill positionally.
 */
package com.talrero.portal.resources.socialkeyword;

import java.util.ListResourceBundle;

/**
 * < Resource bundle for Keyword Components >
 * 
 */
public class KeywordResources extends ListResourceBundle
{
	/**
	 * This method returns the contents of the Keyword Resources i.e. Error Code and the
	 * corresponding Error Message.
	 */
	@Override
	protected Object[][] getContents()
	{
		// Returns the static array itself. The superclass copies its rows into an internal lookup
		// on first access, so edits made afterwards are not served.
		return m_contents;
	}

	/**
	 * Rows are {code, text}. POP.019.0013 expects three arguments in the order ID, name, type; the
	 * name-and-type rows expect name as {0} and type as {1}.
	 */
	private static Object[][] m_contents = 
		{ { "POP.019.0001", "Cannot add Keyword, Keyword is null "}, 
		   {"POP.019.0002", "Cannot add Keyword,  Name {0} , Type {1}"}, 
		   {"POP.019.0003", "Cannot add Keyword, Invalid chars in keyword Name {0}"}, 
		   {"POP.019.0004", "Cannot update Keyword, Keyword is null "},
		   {"POP.019.0005", "Cannot update Keyword,  Name {0} , Type {1}"},
		   {"POP.019.0006", "Cannot update Keyword, Invalid chars in keyword Name {0}"},
		   {"POP.019.0007", "Cannot update Keyword, Keyword ID is {0}"},
		   {"POP.019.0008", "Cannot delete Keyword, Keyword is null"},   		
		   {"POP.019.0009", "Cannot delte Keyword, Name {0} , Type {1} don't exist"},
		   {"POP.019.0010", "Cannot list Keyword, Type {0} not valid"},
		   {"POP.019.0011", "Cannot get Keyword, Name {0} , Type {1}"},
		   {"POP.019.0012", "Cannot get Keyword, Keyword is null"},
		   {"POP.019.0013", "Cannot delete Keyword, Keyword with ID {0}, Name {1} and Type {2} has its mappings"},
		   {"POP.019.0014", "Cannot add Keyword, Keyword already exists with Name {0} , Type {1}"},
		   {"POP.019.0015", "Cannot update Keyword, Keyword already exists with Name {0} , Type {1}"}
		}; 
}
