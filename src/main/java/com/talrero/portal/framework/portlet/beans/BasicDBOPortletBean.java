package com.talrero.portal.framework.portlet.beans;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Ui;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class BasicDBOPortletBean extends JspPortletBean
{
	private static final long serialVersionUID = 2005309143821050414L;

	/**
	 * Returns the markup for this Portlet's content
	 * 
	 * This method returns a localized message as the content
	 */
	@Override
	protected Reader getContentInternal() throws IOException, PortalException
	{
		// The content is a single localized message, not rendered markup; the trailing false is
		// passed to localizeMessage unchanged.
		return new StringReader(localizeMessage(Ui.class, "POP.013.0096", null, false));
	}
}
