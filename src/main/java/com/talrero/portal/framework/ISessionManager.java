package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponentProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Define an interface that can be used by all SessionManager
 * implementations.
 *
 *
 *
 * @exclude
 */
public interface ISessionManager extends IComponentProvider
{
    /**
     * name of a volatile session -- do not attach the auth object to this
     * session.
     */
    static final String VOLATILE = "VolatileSession";

    /**
     * Attribute names are fully qualified to avoid clashing with other request or session
     * attributes; the original-request key uses a different prefix.
     */
    static final String LOGIN_KEY  = "com.talrero.skilift.login";
    static final String LOGOUT_KEY = "com.talrero.skilift.logout";
    static final String INVALIDATE_KEY = "com.talrero.skilift.invalidate";
    static final String ORIGINAL_REQUEST_KEY  = "com.talrero.request.original";

    // needs to be a key that can appear as fully visible HTML so it can be
    // returned to the client
    static final String LOGIN_ERROR_KEY = "com.talrero.skilift.login.error";

    // attribute name of the session listener
    public static final String SESSION_LISTENER = "aSESSION_LISTENER";


    // constants returned by handleSession() indicating the current session state
    static final int NORMAL_SESSION = 0;
    /**
     * Values returned by handleSession(); callers compare against these constants, so renumbering
     * breaks every caller that stored or logged the raw int.
     */
    static final int GUEST_SESSION = 1;
    static final int INVALID_SESSION = 2;

    /**
     * Handles the session of the current request.
     * this method is not recommended for normal client code to call.
     * @param  req The current HttpServletRequest
     * @param  resp The current HttpServletResponse
     * @return 0 for normal session, 1 for anonymous, 2 for invalidated session. 
     * @throws  PortalException Portal Exception for error in session handling.
     */
    int handleSession(HttpServletRequest req, HttpServletResponse resp) throws
        PortalException;

    /**
     * Remove the Login key from the current request.
     * @param  req The current HttpRequest object
     */
    void removeLoginKey(HttpServletRequest req);

    /**
     * Set the Login key into the current request
     * @param  req The current HttpRequest object
     */
    void setLoginKey(HttpServletRequest req);

    /**
     * Set a login error into the current request
     * @param  req The current HttpRequest object
     */
    void setLoginError(HttpServletRequest req);

    /**
     * Return true if the current request has a login error
     * @param  req The current HttpRequest object
     */
    boolean hasLoginError(HttpServletRequest req);

    /**
     * Remove the login error from the current request
     * @param  req The current HttpRequest object
     */
    void removeLoginError(HttpServletRequest req);

    /**
     * @return true if the current request is attempting to do the actual
     * login process.
     * @param  req The current HttpRequest object
     */
    boolean isLoginRequest(HttpServletRequest req);

    /**
     * Add a key attribute to persist during a morphed session
     * the key may be a regular expression but should be a regular
     * expression fully qualified for a single portal instance
     * e.g. /.*\.portal/ which in turn has the advantage of being
     * easily used in conjunction with an hasMatch method.
     *
     * @param keyPattern the pattern for keys that should persist
     *        into a morphed session
     */
    void addMorphedSessionPersistentKey(String keyPattern);

    /**
     * @param key key that is being attached and may persist in a morphed session
     * @return true if the key should persist in a morphed session
     */
    boolean shouldKeyPersistInMorphedSession(String key);
}
