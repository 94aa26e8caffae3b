/*
 * Maps endorsement error codes to message texts through the standard ListResourceBundle lookup.
 * getContents hands one shared two-column table to the superclass, which serves each code as a key
 * and its text as the value. Texts containing {0} carry one positional placeholder in
 * MessageFormat style.
 */
package com.talrero.portal.resources.socialendorsement;

import java.util.ListResourceBundle;

/**
 * < Resource bundle for endorsement Components >
 * 
 */
public class EndorsementResources extends ListResourceBundle
{
	/**
	 * This method returns the contents of the Endorsement Resources i.e. Error Code and the
	 * corresponding Error Message.
	 */
	@Override
	protected Object[][] getContents()
	{
		// Returns the static array itself, not a copy. ListResourceBundle loads it into its own
		// lookup on first access, so later changes to the array are not seen.
		return m_contents;
	}

	/**
	 * Each row pairs a code with its text. A null key or value in any row makes the bundle's first
	 * lookup fail with NullPointerException.
	 */
	private static Object[][] m_contents = 
		{

		{ "POP.021.0001", "Unable to endorse user, UserID is null/empty " }, { "POP.021.0002", "Unable to endorse user, keyWordList is null/empty " },
				{ "POP.021.0003", "Unable to endorse user, endorsedBy is null/empty " },
				{ "POP.021.0004", "Unable to endorse user, endorsedBy : {0} is not a valid MWS User " },
				{ "POP.021.0005", "Unable to perform system endorsement for user, SystemEndorsement data is null " },
				{ "POP.021.0006", "Unable to perform system endorsement for user, keywordIdsList is null/empty " },
				{ "POP.021.0007", "Unable to perform system endorsement for user, UserIdsList is null/empty " },
				{ "POP.021.0008", "Unable to perform delete endorsement for user, UserID or endorsedBy is null/empty " },
				{ "POP.021.0009", "Unable to endorse user, UserID : {0} is not a valid MWS User " },
				{ "POP.021.0010", "Unable to endorse user.  The following keywords are not yet registered : {0} " },
				{ "POP.021.0011", "Unable to endorse user for the following keywords : {0} as the keywords has not been registered yet " }

		};
}
