package com.talrero.portal.resources.socialguidance;

import java.util.ListResourceBundle;

/**
 * < Resource bundle for Guidance Component >
 * 
 */
public class GuidanceResources extends ListResourceBundle
{
	/**
	 * This method returns the contents of the Guidance Resources i.e. Error Code and the
	 * corresponding Error Message.
	 */
	@Override
	protected Object[][] getContents()
	{
		return m_contents;
	}

	/**
	 * Keys use the POP.022 prefix, distinct from POP.021 and POP.019 in the sibling bundles, so
	 * codes do not collide across components.
	 */
	private static Object[][] m_contents = 
		{ { "POP.022.0001", "Unable to perform listSkillsByUser, UserId is null/empty " }, { "POP.022.0002", "keyWordList is null/empty " },
				{ "POP.022.0003", "endorseType is null/empty " } };
}
