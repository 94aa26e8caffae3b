/*
 * Declares a session handler as an IHandler whose handle method processes a servlet request and
 * response and returns an int outcome. The *_KEY strings name session operations such as validate,
 * initialize, invalidate, login and setSSO. The int constants are the outcome codes, with
 * SESSION_RESPONSE_UNKNOWN as -1.
 */
package com.talrero.portal.framework.session;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISessionHandler extends IHandler {
    static final String VALIDATE_KEY = "validate";
    static final String INITIALIZE_KEY = "initialize";
    static final String INVALIDATE_KEY = "invalidate";
    static final String LOGINSCRIPT_KEY = "login";
    static final String SETSSO_KEY = "setSSO";
    static final int SESSION_RESPONSE_INITIALIZE = 1;
    static final int SESSION_RESPONSE_LOGINSCRIPT = 2;
    static final int SESSION_RESPONSE_COMPLETE = 10;
    static final int GUEST_SESSION_RESPONSE_COMPLETE = 11;
    static final int SESSION_RESPONSE_HANDLE_SYSADMIN = 21;
    static final int SESSION_RESPONSE_UNKNOWN = -1;
    int handle(HttpServletRequest request, HttpServletResponse response) throws PortalException;
}
