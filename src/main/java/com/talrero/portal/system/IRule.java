package com.talrero.portal.system;

import com.talrero.portal.PortalException;

/**
 * A stored rule whose evaluation yields a target URI (a page, renderer, locale, ...).
 */
public interface IRule
{
	/**
	 * The target of the rule; empty when the rule names none.
	 */
	public String getTargetURI() throws PortalException;
}
