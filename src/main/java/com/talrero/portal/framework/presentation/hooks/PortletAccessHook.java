/*
 * Presentation hook whose handle method ignores the request and response and returns 0 without
 * doing any other work.
 */
package com.talrero.portal.framework.presentation.hooks;

import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.presentation.IPresentationHook;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortletAccessHook extends Handler implements IPresentationHook {
	/**
	 * Returns 0 on every call; FrameworkException is declared but never thrown here.
	 */
	public int handle(HttpServletRequest  request, HttpServletResponse response) throws FrameworkException {
		return 0;
	}
}
