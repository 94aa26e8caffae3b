/*
 * Authenticates the login held in the session's auth info and marks it authenticated, as one
 * session-handling step. handle reads the user name and resolves a directory user in one of three
 * ways: the cached guest for anonymous logins, a lookup for privileged info, or a password check
 * (optionally with a one-time token) with access checks lifted. It then writes the user's URI and
 * name back into the auth info. Failures record a login error and, for authentication errors,
 * raise a login-failed event. The guest user, its directory ID and domain are cached and cleared
 * when the directory mechanics unbind or that directory's principal is modified.
 */
package com.talrero.portal.framework.session.handlers;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.event.system.ILoginFailedEvent;
import com.talrero.portal.event.system.impl.LoginFailedEvent;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.ISessionManager;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.session.ISessionHandler;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.XMLEncoder;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the session handler named validate; the clearPassword property set here is read
 * once by handle to decide whether the password is dropped from the auth info.
 */
@Component(service = ISessionHandler.class, property = { "name:String=validate", "category:String=default", "clearPassword:Boolean=false" }, immediate = true)
public class Validate extends Handler implements ISessionHandler, IDirPrincipalModifyEvent.IListener {

	private static final String GUEST_SESSION_MSG = "Guest Session: %s, Creating new session: %s";

	private Logger logger = LoggerFactory.getLogger(getClass());

	// Created on first need and then reused, so every missing-user-name failure throws this same
	// exception instance.
	protected PortalException m_portalException = null;
	// Null means the clearPassword property has not been read yet; handle fills it on the first
	// successful login.
	protected Boolean m_bClearPassword = null;

	// Guest cache: initGuestUser treats it as loaded only when this field, the directory thing ID
	// and the domain are all non-null.
	private IDirUser guestUser = null;
	private IThingID guestUserDirectoryServiceThingID = null;
	private String guestUserDomain = null;
	private IDirSystemMechanics dirSystemMechanics = null;
	private IGlobalProvider globalProvider = null;
	private IDirSystemBizPolicy dirSystemBizPolicy;


	// Static, so shared by every instance: the write lock guards changeSessionId and the read lock
	// guards session.isNew, keeping the two from overlapping.
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private static ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
	private static ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();


	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
		// Registers for principal-modify events so onEvent can drop a stale cached guest.
		IDirPrincipalModifyEvent.Listeners.add(this);
	}

	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
		// Unregisters so a deactivated instance no longer receives events.
		IDirPrincipalModifyEvent.Listeners.remove(this);
	}

	@Override
	public void postInitialize() throws InitializationException {
		super.postInitialize();
	}

	// A service named JMS must be bound; it is only logged, not stored.
	@Reference(target = "(name=JMS)")
    protected void bindJMSPhaseProvider(IComponent service) {
        if(logger.isTraceEnabled())
		logger.trace("Bound JMSPhaseProvider");
    }

	@Reference(target = "(name=directorysystem)")
    protected void bindDirSystemMechanics(IDirSystemMechanics dirSystemMech) {
        if(logger.isTraceEnabled())
		logger.trace("Bound IDirSystemMechanics");
		dirSystemMechanics = dirSystemMech;
	}

    protected void unbindDirSystemMechanics(IDirSystemMechanics dirSystemMech) {
        if(logger.isTraceEnabled())
		logger.trace("Unbound IDirSystemMechanics");
		dirSystemMechanics = null;
		// The cached guest came from these mechanics, so it is cleared and reloaded later from
		// whatever getDirSystemMechanics then returns.
		invalidateGuestUser();
    }

	@Reference
	protected void bindGlobalProvider(IGlobalProvider globalProvider) {
        if(logger.isTraceEnabled())
		logger.trace("Bound IGlobalProvider");
		this.globalProvider = globalProvider;
    }

    protected void unbindGlobalProvider(IGlobalProvider globalProvider) {
        if(logger.isTraceEnabled())
		logger.trace("Bound IGlobalProvider");
		this.globalProvider = null;
    }

	/**
	 * @param request The http servlet request
	 * @param response The servlet response.
	 */
	@Override
	public int handle(HttpServletRequest request, HttpServletResponse response) throws PortalException {

		HttpSession session = request.getSession();

		ISessionManager sessionManager = (ISessionManager) getComponentProvider();
		// The login key is set before anything else, so it is in place even when authentication
		// later fails.
		sessionManager.setLoginKey(request);

		IAuthInfo authInfo = AuthInfo.getAuthInfo(session);

		// The domain-qualified name wins; the plain user name is used only when it is empty.
		String domainUserName = StringTools.isEmpty(authInfo.getDomainUserName()) ? authInfo.getUserName() : authInfo
				.getDomainUserName();

		// An empty name fails at once only if no login error is already recorded; otherwise
		// handling continues with the empty name.
		if (StringTools.isEmpty(domainUserName) && !sessionManager.hasLoginError(request)) {
			if (m_portalException == null)
				m_portalException = new PortalException(Framework.class, "POP.007.0029");
			throw m_portalException;
		}

		if (logger.isInfoEnabled()) {
			logger.info("Trying to authenticate user: " + XMLEncoder.encoder().encode(domainUserName));
		}

		try {
			IDirUser user = null;
			if (authInfo.isAnonymous()) {
				user = setGuestUser(authInfo);
			} else {
				// Traits are swapped to access-free so the directory calls below run without
				// access checks, and the finally block restores the caller's traits even when
				// authentication throws.
				IContext context = ContextFactory.acquireContext(true);
				ITraits cachedTraits = context.getTraits();
				context.setTraits(Traits.ACCESS_FREE_TRAITS);
				try {
					if (authInfo.isPrivilegedInfo())
						user = lookupUser(context, authInfo);
					else {
						// A non-empty totpToken entry selects the one-time-password overload;
						// empty or absent uses the password only.
						String totpToken = (String) authInfo.get("totpToken");
						if (StringTools.isEmpty(totpToken))
							user = authenticateUser(context, domainUserName, authInfo.getPassword());
						else
							user = authenticateUser(context, domainUserName, authInfo.getPassword(), totpToken);
					}
				} finally {
					context.setTraits(cachedTraits);
				}
			}
			// A lookup that finds no one returns null, and it is turned into a not-found error
			// naming the user.
			if (user == null) {
				throw new FrameworkException(Framework.class, "POP.007.0028", new Object[] {domainUserName});
			}

			authInfo.put("userHint", user);
			authInfo.setUri(user.getURI().toString());
			String userName;
			// System views use their UID as the user name instead of getName.
			if (user instanceof DirSystem.ISystemView) {
				userName = ((DirSystem.ISystemView)user).getUID();
				authInfo.setUserName(userName);
			} else {
				userName = user.getName();
			}

			authInfo.setUserName(userName);
			authInfo.setAuthentication(true);
			
			if (m_bClearPassword == null) {
				m_bClearPassword = new Boolean(MapUtils.getBoolDef(getComponentData().getProperties(), "clearPassword", false));
			}
			if (m_bClearPassword) {
				authInfo.put("password", null);
			}
		} catch (PortalException pExp) {
			sessionManager.setLoginError(request);
			PortalException portalExp = pExp;

			if (pExp instanceof BizException) {
				BizException bizException = (BizException) pExp;

				// A BizException is unwrapped to its target when that is a PortalException, so the
				// checks and rethrow below see the underlying cause.
				Throwable t = bizException.getTargetException();
				if (t instanceof PortalException) {
					portalExp = (PortalException) t;
				}
			}
			if (portalExp instanceof AuthenticationException) {
				fireLoginFailedEvent(authInfo, request);
				if (logger.isInfoEnabled())
					logger.info("Validate::handle() - failed to login");
			}
			// A sysadmin failure whose message contains this code returns a dedicated response
			// instead of throwing.
			if ("sysadmin".equals(domainUserName) &&
			  	portalExp.getMessage().contains("POP.003.0168")){
				return SESSION_RESPONSE_HANDLE_SYSADMIN;
			}
			throw portalExp;
		}

		// A password-change submission is rejected for every user except sysadmin.
		if (!"sysadmin".equals(domainUserName) && request.getParameter("submit_change_password") != null) {
			throw new UnsupportedOperationException();
		} else if (authInfo.isAuthenticated() && logger.isInfoEnabled()) {
			logger.info("user " + authInfo.getUserName() + " authenticated = " + authInfo.isAuthenticated());
		}
		//Regeneration of session Id for anonymous > login user.
		boolean newSession = isNewSession(request);
		// Anonymous sessions, and privileged logins on a session created by this request, keep
		// their ID. Every other successful login gets a new session ID; for example, a guest
		// session that submits a password is not anonymous any more, so its ID changes.
		if(authInfo.isAnonymous() || (authInfo.isPrivilegedInfo() && newSession)){
			return SESSION_RESPONSE_INITIALIZE;
		}

		try{
			writeLock.lock();
			request.changeSessionId();
			// The first placeholder shows InValid when the session was new, Valid otherwise.
			logger.info(String.format(GUEST_SESSION_MSG, newSession?"InValid":"Valid", session.getId()));
		} catch( Exception e) {
			logger.warn( e.getMessage(), e );
		} finally {
			writeLock.unlock();
		}

		return SESSION_RESPONSE_INITIALIZE;
	}

	// Reports whether the session was created by this request; if isNew throws, the session is
	// treated as not new.
	private boolean isNewSession(HttpServletRequest request) {
		boolean newSessionFlag;
		try {
			readLock.lock();
			HttpSession session = request.getSession();
			newSessionFlag = session.isNew();
		} catch(Exception e) {
			logger.warn("Illegal state for session: " + request.getSession().getId());
			newSessionFlag = false;
		} finally {
			readLock.unlock();
		}
		return newSessionFlag;
	}

	protected IDirUser authenticateUser(IContext context, String userID, String password) throws PortalException {
		return getDirSystemBizPolicy().authenticateUser(context, userID, password);
	}

	protected IDirUser authenticateUser(IContext context, String userID, String password, String oneTimePassword) throws PortalException {
		return getDirSystemBizPolicy().authenticateUser(context, userID, password, oneTimePassword);
	}

	// A DN takes priority; without one, sysadmin (any case) maps to the mechanics' admin user and
	// any other name is looked up by ID.
	protected IDirUser lookupUser(IContext context, IAuthInfo authInfo) throws PortalException {
		IDirUser user = null;
		String dn = authInfo.getDN();
		String userName = authInfo.getUserName();
		if (!StringTools.isEmpty(dn)) {
			user = (IDirUser) getDirSystemBizPolicy().lookupPrincipalByDN(context, dn, 0);
		} else {
			if ("sysadmin".equalsIgnoreCase(userName)) {
				user = getDirSystemMechanics().getAdminUser();
			} else {
				user = (IDirUser) getDirSystemBizPolicy().lookupPrincipalByID(context, userName, 0);
			}
		}
		return user;
	}

	// Loads the guest cache if needed and sets the auth info's domain to the guest's directory
	// name before returning the cached guest.
	protected IDirUser setGuestUser(IAuthInfo authInfo) throws PortalException {
		initGuestUser();
		//note: we should only initialized guestUser once.
		authInfo.setDomain(guestUserDomain);
		return this.guestUser;
	}

	// The event's source is the guest's directory thing ID, so the guest cache must be loaded
	// first.
	protected void fireLoginFailedEvent(IAuthInfo authInfo, HttpServletRequest request) throws PortalException {
		initGuestUser();
		ILoginFailedEvent event = new LoginFailedEvent(guestUserDirectoryServiceThingID, authInfo.getUserName(), request
				.getRemoteAddr(), authInfo.getAuthType());
		event.raise();
	}

	private void initGuestUser() throws PortalException {
		// Any missing piece reloads all three; the domain is the directory thing's name in the
		// portal system locale's language.
		if(this.guestUser == null || this.guestUserDirectoryServiceThingID == null || this.guestUserDomain == null) {
			IDirSystemMechanics directoryMechanics = getDirSystemMechanics();
			this.guestUser = directoryMechanics.getGuestUser();
			this.guestUserDirectoryServiceThingID = this.guestUser.getDirectoryServiceThingID();
			this.guestUserDomain = this.guestUserDirectoryServiceThingID.getThing().getName(getGlobalProvider().getPortalSystemLocale().getLanguage());
		}
	}

	// Falls back to the mechanics manager when no service is bound; a lookup failure is only
	// logged, so this can return null.
	private IDirSystemMechanics getDirSystemMechanics(){
		try {
			if(dirSystemMechanics == null){
				IMechanicsManager mm = PortalSystem.getComponentProvider( IMechanicsManager.class );
				dirSystemMechanics = (IDirSystemMechanics) mm.getMechanics("directorysystem");
			}
		} catch (PortalException pe) {
			logger.warn(pe.getMessage(), pe);
		}
		return dirSystemMechanics;
	}

	// Looked up once from the biz policy manager and kept; no unbind clears it.
	private IDirSystemBizPolicy getDirSystemBizPolicy() throws BizException {
		if (dirSystemBizPolicy == null) {
			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			dirSystemBizPolicy = (IDirSystemBizPolicy) bpm.getBizPolicy("directorysystem");
		}
		return dirSystemBizPolicy;
	}

	@Override
	protected IGlobalProvider getGlobalProvider() {
		if(globalProvider == null){
			globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class);
		}
		return globalProvider;
	}

	private void invalidateGuestUser(){
		this.guestUser = null;
		this.guestUserDirectoryServiceThingID = null;
		this.guestUserDomain = null;
	}

	@Override
	public void onEvent(IDirPrincipalModifyEvent ev) {
		IURI dirPrincipalURI = ev.getPrincipalURI();
		try {
			if(this.guestUser != null) {
				if(dirPrincipalURI != null) {
					if(this.guestUser.getDirectoryURI().equals(dirPrincipalURI)) {
						invalidateGuestUser();
					}
				}
			}
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}

}
