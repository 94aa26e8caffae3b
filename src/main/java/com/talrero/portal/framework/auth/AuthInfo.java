package com.talrero.portal.framework.auth;

import com.talrero.portal.bizPolicy.IPrincipalData;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Abstract implementation of the IAuthInfo interface.<p>
 * 
 * The AuthInfo is a simple DataBean instance of the portal security layer.
 * It's main purpose is to hold security information available about a particular
 * session.  This class defines several widely utilized security constants
 * used in several impl agnostic ways in the framework layer.<p>
 * 
 * Many of the security constants will be candidates for removal in the reasonably
 * near future.
 *
 * 
 */
public abstract class AuthInfo extends HashMap<String,Object> 
	implements IAuthInfo, IPrincipalData, Serializable, Cloneable {

	private static final long serialVersionUID = 8535964089709317184L;

	@Deprecated
	public final static String UNKNOWN_TYPE = "unknown";
    @Deprecated
    public final static String USERS = "users";
    @Deprecated
    public final static String IDSUSER = "idsUser";
    @Deprecated
    public final static String REMOTEADDR = "remoteAddr";
    @Deprecated
    public final static String SESSION_ID = "sessionID";
    @Deprecated
    public final static String PORTAL_USER = "portalUser";
	@Deprecated
	public final static String ANONYMOUS_AUTH_TYPE = "anonymous";
	@Deprecated
	public final static String SSO_CAPABLE="ssoCapable";

    /**
     * AuthInfo constructor.  Not available to classes outside this
     * package.
     */
    protected AuthInfo(int initialCapacity) {
		// The protected constructor sets the map's initial capacity; only subclasses create
		// instances.
		super(initialCapacity);
    }

    /**
	 * Retrieves the IAuthInfo object stored on a particular HTTP session.
     * @param session HttpSession from which the IAuthInfo should be retrieved.
     * @return IAuthInfo
	 */
	public static AuthInfo getAuthInfo(HttpSession session) {
        // The attribute name must match setAuthInfo(); a stored value that is not an AuthInfo
        // makes this cast throw ClassCastException.
        return (AuthInfo)session.getAttribute("authInfo");
    }

	/**
     * Set the AuthInfo object on a particular HTTP session.
     * @param session HttpSession on which to set the info.
     * @param auth IAuthInfo to set on the HttpSession
	 */
	public static void setAuthInfo(HttpSession session, IAuthInfo auth) {
        // Accepts any IAuthInfo, but getAuthInfo() casts to AuthInfo, so storing another
        // implementation makes later reads throw.
        session.setAttribute("authInfo", auth);
    }

    public static boolean isAdminSession(HttpSession session) {
        IAuthInfo auth = getAuthInfo(session);
        // No auth info on the session counts as not an admin, rather than an error.
        if (auth == null) {
            return false;
        }

        return auth.isAdminSession();
    }

    public static boolean isGuestSession(HttpSession session) {
        IAuthInfo ai = getAuthInfo(session);
        // No auth info counts as not a guest, so a session with no auth info is neither guest nor
        // admin.
        if (ai == null) {
            return false;
        }
        return ai.isAnonymous();
    }

    public static boolean isSessionValid(HttpSession session) {
        // Defaults to invalid: a session with no auth info is never valid.
        boolean ret = false;
        IAuthInfo ai = getAuthInfo(session);

        if (ai != null) {
            ret = ai.isAuthenticated();
        }
        return ret;
    }

    /**
     * @return IThingID of the current session user, null if none found.
     */
    public static IThingID getUserID(HttpSession session) {
        IAuthInfo ai = getAuthInfo(session);
        if (ai == null) {
            return null;
        }
        return ai.getUserID();
    }

    /**
     * Overrides HashMap's toString() to protect the password from being displayed)
     * return a string of the HashMap contents.
     */
    @Override
    public String toString() {
        // create a protected map to use for toString() in order to protect
        // the password parameter.
        Map<String,Object> protectedAuth = new HashMap<String,Object>(this);
        // Removes the "password" entry from a copy only, so the map itself keeps it; other
        // sensitive keys are still printed.
        protectedAuth.remove("password");
        return protectedAuth.toString();
    }
}
