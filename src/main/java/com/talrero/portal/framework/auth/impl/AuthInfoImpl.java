/*
 * Session-held authentication record: string values such as username, password, domain, uri,
 * remote address and session ID, and also the user ID, are kept as named entries in the inherited
 * AuthInfo map through put and get, while the admin, authenticated, anonymous, login and
 * privileged flags live in plain boolean fields. Because of that split, copy moves the map with
 * putAll and then each flag separately. getSessionState and equals use the user ID, the remote
 * address and four of the flags, and getUserDirectoryURI resolves the user through the directory
 * system with a per-thread guard against re-entrant lookups.
 */
package com.talrero.portal.framework.auth.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.dir.DomainUser;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.servlet.session.IStateAwareSessionAttribute;
import com.talrero.rtl.util.ThreadUtil;

import java.io.Serializable;

class AuthInfoImpl extends AuthInfo implements Serializable, IStateAwareSessionAttribute, IAuthInfo
{
	private static final long			serialVersionUID	= -1898327234340604469L;
	protected static final int			INITIAL_AUTH_SIZE	= 20;

	public AuthInfoImpl()
	{
		// INITIAL_AUTH_SIZE (20) is passed to the AuthInfo constructor; the other constructors
		// chain here first.
		super(INITIAL_AUTH_SIZE);
	}

	/**
	 * Stores the domain exactly as given; unlike setInfo, it does not split the user name or set
	 * domainUserName.
	 */
	public AuthInfoImpl(String username, String password, String domain, String authType)
	{
		this();
		put("username", username);
		put("password", password);
		put("domain", domain);
		put("authType", authType);
	}

	/**
		 * @param uri The principal URI.
		 * @param password The password for this user.
		 * @param authType The authentication type for this user.
		 */
		public AuthInfoImpl(String uri, String password, String authType)
		{
			this();
			put("uri", uri);
			put("password", password);
			put("authType", authType);
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#getAuthType()
		 */
		@Override
		public String getAuthType()
		{
			// Like every getter here, this casts the stored entry, so a non-String value under
			// "authType" throws ClassCastException.
			return (String)get("authType");
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setAuthType(java.lang.String)
		 */
		@Override
		public void setAuthType(String authType)
		{
			put("authType", authType);
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setRemoteAddr(String)
		 */
		@Override
		public void setRemoteAddr(String remoteAddr)
		{
			put("remoteAddr", remoteAddr);
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#getRemoteAddr()
		 */
		@Override
		public String getRemoteAddr()
		{
			return (String)get("remoteAddr");
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setSessionID(String)
		 */
		@Override
		public void setSessionID(String sessionID)
		{
			put("sessionID", sessionID);
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#getSessionID()
		 */
		@Override
		public String getSessionID()
		{
			return (String)get("sessionID");
		}

		/**
		 * Compares two AuthInfoImpl objects by their admin, anonymous,
		 * authenticated and login flags, their user ID and their remote
		 * address. Returns false if <code>obj</code> is null or of another type.
		 */
		@Override
		public boolean equals(Object obj)
		{
			// Username, password, domain, URI and session ID are not compared, so two records with
			// the same user ID, address and flags are equal even if those differ.
			if (obj != null && obj instanceof AuthInfoImpl)
			{
				AuthInfoImpl now = (AuthInfoImpl) obj;


				return isAdminSession() == now.isAdminSession()
						&& isAnonymous() == now.isAnonymous()
						&& isAuthenticated() == now.isAuthenticated()
						&& isLoginSession() == now.isLoginSession()
						&& (getUserID() == null ? now.getUserID() == null : getUserID().equals(now.getUserID()))
						&& ((getRemoteAddr() != null && getRemoteAddr().equals(now.getRemoteAddr())) ||
							(getRemoteAddr() == null && now.getRemoteAddr() == null));
			}
			else
			{
				return false;
			}
		}

		/**
		 * Returns a String built from the user ID, the remote address and
		 * the session flags.
		 *
		 * @return The session state string.
		 */
		@Override
		public String getSessionState()
		{
			StringBuffer buf = new StringBuffer(256);

			// StringBuffer.append writes "null" for a missing user ID or address, so an
			// authenticated login session with user ID U and no address gives "Unullauthlogin".
			buf.append(getUserID());
			buf.append(getRemoteAddr());

			if (isAdminSession())
			{
				buf.append("admin");
			}

			if (isAnonymous())
			{
				buf.append("anon");
			}

			if (isAuthenticated())
			{
				buf.append("auth");
			}

			if (isLoginSession())
			{
				buf.append("login");
			}

			return buf.toString();
		}


		@Override
		public void copy(IAuthInfo tAuthInfo) {
			// Copies this record into the target, not the reverse; a target of any other IAuthInfo
			// type is left untouched. putAll covers only map entries, so the five flags must be
			// set one by one.
			if (tAuthInfo instanceof AuthInfoImpl) {
				AuthInfoImpl targetAuthInfo = (AuthInfoImpl) tAuthInfo;
				targetAuthInfo.putAll(this);
				targetAuthInfo.setIsAdminSession(isAdminSession());
				targetAuthInfo.setAuthentication(isAuthenticated());
				targetAuthInfo.setIsAnonymous(isAnonymous() );
				targetAuthInfo.setIsLoginSession(isLoginSession());
				targetAuthInfo.setIsPrivilegedInfo(isPrivilegedInfo());
				targetAuthInfo.setUri(getUri());
			}
		}

		/**
		 * The flags are fields, not map entries, so putAll alone does not carry them; all start
		 * false.
		 */
		protected boolean			m_isAdminSession		= false;
		protected boolean			m_isAuthenticated		= false;
		protected boolean			m_isAnonymous			= false;
		protected boolean			m_isLoginSession		= false;
		protected boolean			m_isPrivilegedInfo		= false;


			/**
			 * The raw name is kept under domainUserName, and the username and domain entries come
			 * from DomainUser's parsing of that name.
			 */
			public void setInfo(String username, String password, String domain, String authType) {
			put("domainUserName", username);
			DomainUser user = new DomainUser(username);
			put("username", user.getUserName());
			put("password", password);

			put("domain", user.getDomain());
			put("authType", authType);
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#getUri()
		 */
		@Override
		public String getUri() {
			return  (String)get("uri");
		}

		@Override
		public void setUri (String uri)
		{
			put("uri", uri);
		}

		@Override
		public String getDN() {
			return  (String)get("userDN");
		}

		public void setDN(String dn) {
			put("userDN", dn);
		}

		@Override
		public String getUserName() {
			return  (String)get("username");
		}

		@Override
		public void setUserName (String userName)
		{
			put("username", userName);
		}

		@Override
		public String getPassword() {
			return  (String)get("password");
		}

		@Override
		public String getDomain() {
			return  (String)get("domain");
		}

		@Override
		public void setDomain(String domain)
		{
			put("domain", domain);
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setAuthentication(boolean)
		 */
		@Override
		public void setAuthentication(boolean isAuthenticated)
		{
			m_isAuthenticated = isAuthenticated;
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#isAuthenticated()
		 */
		@Override
		public boolean isAuthenticated()
		{
			return m_isAuthenticated;
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setIsAdminSession(boolean)
		 */
		@Override
		public void setIsAdminSession(boolean isAdminSession)
		{
			m_isAdminSession = isAdminSession;
		}

		public boolean isAdminSession()
		{
			return m_isAdminSession;
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setIsAnonymous(boolean)
		 */
		@Override
		public void setIsAnonymous (boolean isAnonymous) {
			m_isAnonymous = isAnonymous;
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#isAnonymous()
		 */
		@Override
		public boolean isAnonymous()
		{
			return m_isAnonymous;
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setIsLoginSession(boolean)
		 */
		@Override
		public void setIsLoginSession(boolean isLoginSession)
		{
			m_isLoginSession = isLoginSession;
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#isLoginSession()
		 */
		@Override
		public boolean isLoginSession()
		{
			return m_isLoginSession;
		}


			/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#isPrivilegedInfo()
		 */
		@Override
		public boolean isPrivilegedInfo()
		{
			return m_isPrivilegedInfo;
		}


		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setIsPrivilegedInfo(boolean)
		 */
		@Override
		public void setIsPrivilegedInfo(boolean isPrivilegedInfo)
		{
			m_isPrivilegedInfo = isPrivilegedInfo;
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#getUserID()
		 */
		@Override
		public IThingID getUserID()
		{
			// The user ID is stored in the map like the strings, so putAll in copy carries it, and
			// getSessionState, equals and getStackGuardKey read it from there.
			return (IThingID) get("userID");
		}

		@Override
		public IURI getUserDirectoryURI() throws PortalException
		{
			IDirPrincipal dPrincipal = null;
			// A marker in thread-local storage, keyed by getStackGuardKey, makes a nested call for
			// the same key on the same thread return null instead of repeating the directory
			// lookup.
			try {
			// Guard against re-entrant lookups of the same principal on this thread.
				if (getStackGuardKey() != null && ThreadUtil.getTLS(getStackGuardKey()) != null)
					return null;
				ThreadUtil.putTLS(getStackGuardKey(), Boolean.TRUE);
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				// Returns null when the directory has no principal for the user ID; otherwise it
				// returns that principal's directory URI.
				dPrincipal = (IDirPrincipal)dirSystem.lookup(getUserID());
				if (dPrincipal == null)
				 	return null;
				else
					return dPrincipal.getDirectoryURI();
			}
			finally {
				// The finally block removes the marker on every exit path, including the early
				// returns and a failed lookup, so a later call on the thread can look up again.
				ThreadUtil.removeTLS(getStackGuardKey());
			}
		}

		/**
		 * Keys are "principal.dbId:" plus the database ID, for example "principal.dbId:42", so
		 * different users get separate guards; with no user ID, every record shares one fixed key.
		 */
		private String getStackGuardKey() {
			// Use dbid to disambiguate principals
			if (getUserID() != null) {
				return "principal.dbId:"+getUserID().getDbID().intValue();
			}
			return "principal.stackguard.key";
		}

		/**
		 * @see com.talrero.portal.framework.auth.IAuthInfo#setUserID(IThingID)
		 */
		@Override
		public void setUserID(IThingID userID)
		{
			put("userID", userID);
		}

		@Override
		public String getDomainUserName()
		{
			// Only setInfo writes this entry directly; copy carries it over with putAll.
			return (String) get("domainUserName");
		}
}
