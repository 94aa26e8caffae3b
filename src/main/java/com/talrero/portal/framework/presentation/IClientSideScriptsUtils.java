/*
 * Declares helpers for client-side scripts: encoding a URL for a servlet response in a given
 * locale and encoding, checking start-page rights, and listing popup menu items for a context.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public interface IClientSideScriptsUtils {
    public abstract String encodeURL(String url, HttpServletResponse response,
	    Locale locale, String encoding);

    public abstract boolean hasSetStartPageRights(IContext context);

    public abstract List<String> listPopupMenuItems(IContext context) throws PortalException;
}
