package com.talrero.portal.framework.auth;

import com.talrero.portal.bizPolicy.IPrincipalData;

import java.util.Map;

/**
 * Represents the user's authentication data.
 * Holds basic HttpSession data and has extensibility through a HashMap.
 * @exclude
 * 
 */
public interface IAuthInfo extends IPrincipalData, Map<String,Object> {
    /**
     * Same key values as the deprecated constants in AuthInfo; keep the two sets equal.
     */
    public final static String UNKNOWN_TYPE = "unknown";
    public final static String USERS = "users";
    public final static String IDSUSER = "idsUser";
    public final static String REMOTEADDR = "remoteAddr";
    public final static String SESSION_ID = "sessionID";
    public final static String PORTAL_USER = "portalUser";
	public final static String ANONYMOUS_AUTH_TYPE = "anonymous";
	public final static String SSO_CAPABLE="ssoCapable";

    /**
     * Return this authentication's authentication type.
     * @return the authentication type of this request
     */
    String getAuthType();

    /**
     * set this authentication's authentication type.
     * @param authType
     */
    void setAuthType(String authType);

    /**
     * set the remote address
     * @param remoteAddr the remote address to set for this session
     */
    void setRemoteAddr(String remoteAddr);

    /**
     * Return this authentication's remote address.
     * @return the remote address of this request
     */
    String getRemoteAddr();

    /**
     * Set this authentication's session id
     * This object's session may be a different session object
     * @param sessionID session ID
     */
    void setSessionID(String sessionID);

    /**
     * Return this authentication's session id
     * This object's session may be a different session object
     * @return the session ID, if any
     */
    String getSessionID();

    /**
     * Get the session state
     * @return the state of the session that this implementation was tied to when created
     */
    String getSessionState();

    /**
     * Copies state from another instance into this one; the direction is other into this.
     */
    void copy(IAuthInfo other);
}
