package com.talrero.portal.service.dir;

import com.talrero.portal.service.view.IPagingCookie;

/**
 * A paging cookie for the result pages of one directory service.
 */
public interface IDirPagingCookie extends IPagingCookie
{
	/**
	 * Whether a total result count is available for these pages.
	 */
	public boolean supportsTotal();
}
