/*
 * Connects the portal's directory layer to callers that need principals, well-known accounts and
 * logins. Principal lookups by ID or DN send roles to the role system and try every other type on
 * each enabled directory service in turn, taking the first match. authenticateUser runs a visitor
 * over those services that checks maintenance mode, lockout, domain, password and an optional
 * one-time code, and records the expected failures so the first one can be thrown. The component
 * registers as a principal-modify listener in init and unregisters in shutdown. Its event handler
 * evicts changed principals from a directory's cache and drops the cached guest user.
 */
package com.talrero.portal.mech.dir.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.DomainUser;
import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.auth.totp.ITOTPConfigService;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.mech.view.impl.ViewableMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirAuthenticatorEx;
import com.talrero.portal.service.dir.IDirCache;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.TotpAuthenticationException;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.dir.init.impl.InitializableUser;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.encode.XMLEncoder;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Root mechanics implementation for the Directory system.
 */
@Component(service = {IDirSystemMechanics.class, IMechanics.class}, property = { "name:String=directorysystem", "category:String=dir"}, immediate = true )
public class DirSystemMechanics extends ViewableMechanics
		implements IDirSystemMechanics, IDirConstants, IDirPrincipalModifyEvent.IListener {

	private Logger logger = LoggingUtils.getLogger(this.getClass(), "directory", "mechanics");

	// Segment index 1 of a principal URI, the same index onEvent reads to find the name of the
	// directory service that owns the principal.
	public static final int DIR_SERVICE_NAME_FROM_SEGMENT = 1;

	// Callback applied to each enabled directory service until one returns a principal
	private static interface IVisitor {
		/**
		 * Returning null means no match in this service, and visitDirServices then moves on to the
		 * next enabled service.
		 */
		IDirPrincipal visit(IDirService dirService) throws PortalException;
	}

	// Fixed, read-only view of the directory root item; it holds no directory data of its own,
	// only a property map filled once in the constructor.
	public static class DirSystemView implements IView {

		public static final String PROP_ACCESS_RIGHTS = "accessRights";
		public static final String PROP_STATE = "state";

		protected IURI m_uri = null;
		protected Map<String, Object> m_properties = null;

		/**
		 * Name and description are localized when the view is built, while accessRights and state
		 * are set to 1 for every instance.
		 */
		public DirSystemView(IURI uri) {
			m_uri = uri;
			m_properties = new HashMap<String, Object>(16);
			m_properties.put("uri", uri);

			//-- This is just the type of the item, not the type of the directory that is held by the directorysystem
			m_properties.put("type", "directoryroot");
			m_properties.put("name", PortalSystem.localizeMessage(Mech.class, "directory-root.name", null, false));
			m_properties.put("description", PortalSystem.localizeMessage(Mech.class, "directory-root.description", null, false));

			m_properties.put(PROP_ACCESS_RIGHTS, new Integer(1));
			m_properties.put(PROP_STATE, new Integer(1));
		}

		@Override
		public IURI getURI() throws PortalException {
			return m_uri;
		}

		@Override
		public Object getProperty(String name) throws PortalException {
			return m_properties.get(name);
		}

		@Override
		public Map<String, Object> getProperties() throws PortalException {
			// Returns the live backing map, so a caller that changes it changes this view's
			// properties too.
			return m_properties;
		}

		@Override
		public Collection<String> getPropertyNames() throws PortalException {
			// The key set is backed by the map and reflects later changes to it.
			return m_properties.keySet();
		}

	}

	// The mandatory reference means the component is activated only once an IEventContainerSupport
	// service is available; the bound instance itself is not stored.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if (logger.isTraceEnabled()) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException {
		super.init(componentData, phase);
		IDirPrincipalModifyEvent.Listeners.add(this);
	}

	/**
	 * @see com.talrero.portal.mech.IMechanics#shutdown()
	 */
	@Override
	public void shutdown() {
		// The listener is removed before the superclass tears down, so no event reaches a
		// half-shut-down instance.
		IDirPrincipalModifyEvent.Listeners.remove(this);
		super.shutdown();
	}

	// Reacts to a changed principal by evicting it from the owning directory's cache; errors are
	// logged and never passed back to the code that raised the event.
	public void onEvent(IDirPrincipalModifyEvent ev) {
		try {
			IURI dirPrincipalURI = ev.getPrincipalURI();
			if (dirPrincipalURI == null)
				return;

			// The cached guest user is reloaded on next access if it was modified
			if (guestUser != null && guestUser.getDirectoryURI().equals(dirPrincipalURI)) {
				guestUser = null;
				guestUserIThingID = null;
			}

			// Segment 1 of the principal URI names the directory service; an unknown name, a
			// missing service or a directory with no cache all end processing quietly.
			IThingID dirServiceThingID = this.getDirSystem().getDirectoryServiceFromName(dirPrincipalURI.getSegment(1));
			if (dirServiceThingID == null) {
				return;
			}

			final IDirService dirService = getDirSystem().getDirectoryServiceFromThingID(dirServiceThingID);
			if (dirService == null) {
				return;
			}

			final IDirCache dirCache = dirService.getDirCache();
			if (dirCache == null) {
				return; // cache processing of resources not enabled for this directory.
			}
			boolean needsToInvalidPrincipal = true;

			// Attribute provider changes on LDAP or system directories do not invalidate the cached principal
			if (((dirService.isLdapDirectory()) || dirService.isSystemDirectory())
					&& ev.getPrincipalAttributeProviderID() != null) {
				needsToInvalidPrincipal = false;
			}

			if (needsToInvalidPrincipal) {
				// Non-LDAP directories first resolve the principal so the cache can evict it as an
				// object, and fall back to the URI when lookup returns null; LDAP entries are
				// always evicted by URI.
				if (!dirService.isLdapDirectory()) {
					IDirPrincipal dirPrincipal = dirService.getDirQueryProvider().lookup(dirPrincipalURI);
					if (dirPrincipal != null) {
						dirCache.invalidatePrincipal(dirPrincipal);
					} else {
						dirCache.invalidatePrincipal(dirPrincipalURI);
					}
				} else {
					dirCache.invalidatePrincipal(dirPrincipalURI);
				}
			}
		} catch (PortalException e) {
			logger.warn(e.getMessage(), e);
		}
	}

	// Icon path shared by all instances, built on the first getIcon call and then reused.
	static protected String s_dirIcon = null;

	@Override
	public IView view(IURI itemId) throws PortalException {
		return new DirSystemView(itemId);
	}

	@Override
	public String getIcon(IURI itemId, String type) throws PortalException {

		// Built from the front-end URL's path, so a front end whose path is "/portal" gives
		// "/portal/ui/images/icon_directory.gif"; itemId and type do not change the result.
		if (s_dirIcon == null) {
			StringBuffer icon = new StringBuffer(256);

			IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
			URL frontEndUrl = cp.getFrontEndUrl();
			String webServerUrlPath = frontEndUrl.getPath();

			icon.append(webServerUrlPath);
			icon.append("/ui/images/");
			icon.append("icon_directory.gif");
			s_dirIcon = icon.toString();
		} else {
			return s_dirIcon;
		}

		return s_dirIcon;
	}

	/**
	 * return the administrators user id
	 *
	 * @return IThingID the admins ID
	 */
	public IThingID getAdminUserID() throws PortalException {
		// Resolves the admin alias to the principal's thing ID; returns null when the alias does
		// not resolve to an IThingID.
		return this.lookupPrincipalThingIDByAlias("dir.admin.user");
	}

	/**
	 * return the administrators user IDirUser
	 *
	 * @return IDirUser the admins IDirUser object
	 */
	@Override
	public IDirUser getAdminUser() throws PortalException {
		return (IDirUser) this.lookupPrincipalByAlias("dir.admin.user");
	}

	/**
	 * return the everyone group id
	 *
	 * @return IThingID the everyone group ID
	 * @throws PortalException
	 */
	public IThingID getEveryoneGroupID() throws PortalException {
		return this.lookupPrincipalThingIDByAlias("dir.everyone.group");
	}

	/**
	 * return the alias for everyone IDirGroup
	 *
	 * @return IDirGroup the everyone group object
	 */
	@Override
	public IDirGroup getEveryoneGroup() throws PortalException {
		return (IDirGroup) this.lookupPrincipalByAlias("dir.everyone.group");
	}

	/**
	 * return the guest user id
	 *
	 * @return IThingID the guest IThingID
	 */
	public IThingID getGuestUserID() throws PortalException {
		// Loads the guest user on first use, or again after onEvent has cleared it, then returns
		// the cached ID.
		this.initializeGuestUser();
		return guestUserIThingID;
	}

	/**
	 * return the alias for guest IDirUser
	 *
	 * @return IDirUser the guest IDirUser object
	 */
	@Override
	public IDirUser getGuestUser() throws PortalException {
		this.initializeGuestUser();
		return guestUser;
	}

	/**
	 * return the admin role id
	 *
	 * @return IThingID the admin role IThingID
	 */
	public IThingID getAdminRoleID() throws PortalException {
		return this.lookupPrincipalThingIDByAlias("dir.admin.role");
	}

	/**
	 * get the admin role
	 *
	 * @return IRole for the Admin Role
	 * @throws PortalException
	 */
	public IDirRole getAdminRole() throws PortalException {
		return (IDirRole) this.lookupPrincipalByAlias("dir.admin.role");
	}

	/**
	 * Uses the role membership from the principal mechanics and returns true
	 * if the specified principal is a member of the Admin Role ("dir.admin.role")
	 *
	 * @param dirPrincipal the principal to test for Admin Role membership
	 * @return true if the principal is a member of the Admin Role, false otherwise.
	 */
	@Override
	public boolean hasAdminRole(IDirPrincipal dirPrincipal) throws PortalException {

		// Role membership comes from the "principal" mechanics, and the result depends on the
		// returned list finding the admin role object among its entries.
		IPrincipalMechanics mechanics = (IPrincipalMechanics) this.getManager().getMechanics("principal");

		IDirPrincipalList dirPrincipalList = mechanics.getRoleMembership(dirPrincipal.getDirectoryURI());

		IDirRole adminDirRole = this.getAdminRole();

		if (dirPrincipalList.contains(adminDirRole)) {
			return true;
		} else {
			return false;
		}

	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#lookupPrincipalByID(java.lang.String, int)
	 */
	@Override
	public IDirPrincipal lookupPrincipalByID(final String principalID, final int type) throws PortalException {
		// Roles are resolved only through the role system; every other type is searched across the
		// enabled directory services in list order, and the first non-null result wins.
		if (ROLE_TYPE == type) {
			return this.getDirSystem().getRoleSystem().lookupRoleByID(principalID);
		}

		IDirPrincipal dirPrincipal = visitDirServices(
				new IVisitor() {
					public IDirPrincipal visit(IDirService dirService) throws PortalException {
						return dirService.getDirQueryProvider().lookupByID(type, principalID);
					}
				});

		return dirPrincipal;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#lookupPrincipalByDN(java.lang.String, int)
	 */
	@Override
	public IDirPrincipal lookupPrincipalByDN(final String principalDN, final int type) throws PortalException {
		// Roles are found by DN through the role system, and null is returned when no role thing
		// ID matches.
		if (ROLE_TYPE == type) {
			IThingID roleThingID = this.getDirSystem().getRoleSystem().findRoleByDN(principalDN);
			if (roleThingID == null) {
				return null;
			}

			return this.getDirSystem().getRoleSystem().getRoleFromThing(roleThingID);
		}

		IDirPrincipal dirPrincipal = visitDirServices(
				new IVisitor() {
					public IDirPrincipal visit(IDirService dirService) throws PortalException {
						return dirService.getDirQueryProvider().lookupByDN(type, principalDN);
					}
				});

		return dirPrincipal;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#lookupPrincipalByURI(com.talrero.portal.system.IURI)
	 */
	@Override
	public IDirPrincipal lookupPrincipalByURI(final IURI principalUri) throws PortalException {
		// Returns null both when nothing is found and when the URI resolves to something other
		// than a principal.
		Object lookup = getDirSystem().lookup(principalUri);
		if (lookup instanceof IDirPrincipal) {
			return (IDirPrincipal) lookup;
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#lookupPrincipalByAlias(java.lang.String)
	 */
	@Override
	public IDirPrincipal lookupPrincipalByAlias(String alias) throws PortalException {

		// Two-step resolution: alias to thing ID, then thing ID to principal; an unresolved alias
		// gives null.
		IThingID thingID = this.lookupPrincipalThingIDByAlias(alias);
		if (thingID == null) {
			return null;
		}

		return this.lookupPrincipalByURI(thingID);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#lookupPrincipalThingIDByAlias(java.lang.String)
	 */
	@Override
	public IThingID lookupPrincipalThingIDByAlias(String alias) throws PortalException {

		IThingID thingID = null;
		// A non-null result that is not an IThingID is logged at debug level and treated as not
		// found.
		IURI uri = PortalSystem.getPortalSystem().acquireURI(alias);
		if (uri instanceof IThingID) {
			thingID = (IThingID) uri;
		} else {
			if (uri != null && logger.isDebugEnabled()) {
				logger.debug("URI returned for alias " + alias + " is not an IThingID : " + uri);
			}
		}

		if (thingID == null) {
			return null;
		}

		IThing thing = thingID.getThing();
		// System principals are looked up in the system directory service, and that principal's
		// own directory principal ID is returned in place of the alias target; any other thing ID
		// is returned as is.
		if (thing instanceof DirSystem.ISystemPrincipal) {
			IDirPrincipal dirPrincipal = getDirSystem().getSystemDirectoryService().getDirQueryProvider().lookup(thingID);
			return dirPrincipal.getDirectoryPrincipalID();
		}

		return thingID;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#authenticateUser(java.lang.String, java.lang.String)
	 */
	@Override
	public IDirUser authenticateUser(String userid, String password)
	throws PortalException, AuthenticationException {
		// Passing a null one-time code means the TOTP step inside authentication is always
		// skipped.
		return authenticateUser(userid, password, null);
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#authenticateUser(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public IDirUser authenticateUser(String userid, String password, String oneTimePassword)
	throws PortalException {

		// Collects expected failures from every directory visited, so the first one can be thrown
		// if no directory accepts the user.
		List<AuthenticationException> errors = new ArrayList<AuthenticationException>();

		final String localUserid = userid;
		final String localPassword = password;
		final String localTotp = oneTimePassword;
		final List<AuthenticationException> localErrors = errors;

		// The visitor runs once per enabled directory; returning a user stops the search, and
		// returning null lets the next directory try.
		IDirUser dirUser = (IDirUser) visitDirServices(
				new IVisitor() {
					@SuppressWarnings("deprecation")
					public IDirPrincipal visit(IDirService dirService) throws PortalException {
						boolean userFromCache = true;
						IDirPrincipal principal = null;
						// A directory without a cache leaves principal null, which marks the user
						// as not coming from the cache.
						if (dirService.getDirCache() != null) {
							principal = dirService.getDirCache().get(userid);
						}

						if (null == principal) {
							userFromCache = false;
							if (logger.isDebugEnabled()) {
								logger.debug("Cannot retrieved user [" + localUserid + "] from cache " + dirService.getDirCache());
							}
						} else {
							if (logger.isDebugEnabled()) {
								logger.debug("Retrieved user [" + principal.getDN() + "] from cache.");
							}
						}

						IDirPrincipalList pList = new DirPrincipalListView();
						DomainUser user = new DomainUser(localUserid);
						boolean needMatchSubDomain = false;

						// LDAP lookup should return all the objects matching the query.
						if (dirService.isLdapDirectory()) {
							String ldapQuery = DirMechanicsUtils.generateIDQuery(dirService, user.getUserName(), USER_TYPE);
							pList = dirService.getDirQueryProvider().searchRaw(USER_TYPE, ldapQuery);
						} else {
							IDirUser dUser = (IDirUser) dirService.getDirQueryProvider().lookupByID(USER_TYPE, localUserid);
							if (dUser != null) {
								pList.add(dUser);
							}
						}

						// Any match sets userFromCache to true even if the cache missed; subdomain
						// matching is needed only for LDAP logins that carry a domain prefix.
						if (pList.size() > 0) {
							userFromCache = true;
							if (dirService.isLdapDirectory() && user.isDomainPrefixExist()) {
								needMatchSubDomain = true;
							}
						}

						IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
						IPrincipalAttributeBizPolicy papBizPolicy = (IPrincipalAttributeBizPolicy) bpm.getBizPolicy("principalAttribute");
						IContextProvider ctxProvider = PortalSystem.getComponentProvider(IContextProvider.class);
						// The admin context is used both to read the lockout attribute and to run
						// the TOTP command for any candidate.
						IContext adminContext = ctxProvider.acquireContextByAlias("dir.admin.user", false, false);

						IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
						IServer server = clusterProvider.getServer();

						IDirUser dirUser = null;
						// Candidates are tried in order, and each rejected one sets dirUser to
						// null, so the visitor returns null when every candidate fails.
						for (Iterator iterator = pList.iterator(); iterator.hasNext();) {
							dirUser = (IDirUser) iterator.next();
							if (dirUser == null)
								continue;
							// In maintenance mode only administrators, or one named account in the
							// system directory, may log in; any other candidate is skipped.
							if ((server != null) && (server.isMaintenanceMode())) {
								boolean isUserInRole = false;
								try {
									isUserInRole = DirSystemMechanics.isAdmin(dirUser.getDirectoryURI());
									if ((!isUserInRole) && ("system".equals(dirUser.getDirectoryServiceName()))
											&& ("WEBM_CLUSTERUSER".equalsIgnoreCase(dirUser.getName()))) {
										isUserInRole = true;
									}
								} catch (PortalException e) {
									throw FrameworkException.reuseOrWrap(e);
								}

								if (!isUserInRole) {
									dirUser = null;
									continue;
								}
							}

							IThingID providerThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.user.profile");

							Object value = null;
							// A user with an existing principal ID reads "disabledUntil" from the
							// user-profile attribute provider; otherwise the in-memory value kept
							// for non-existing users is used.
							if ((dirUser.getDirectoryPrincipalID() != null) && (dirUser.getDirectoryPrincipalID().exists())) {
								value = papBizPolicy.getAttribute(
										adminContext, 
										dirUser.getDirectoryURI(), 
										providerThingID,
										"disabledUntil");
							} else {
								// if the user does not exist, use the in-memory disabled-until value.
								value = NonExistingUserFailedLogin.getDisabledUntil(dirUser.getName());
							}

							// An active lockout records an error and returns null for the whole
							// directory, not just this candidate. For example, 90,000 ms left
							// gives ceil(1.5) = 2 minutes in the message.
							if (value instanceof Long) {
								long timeDiff = ((Long) value).longValue() - System.currentTimeMillis();
								if (timeDiff > 0L) {
									localErrors.add(new AuthenticationException(Mech.class, "POP.003.0167", new Object[] {
											localUserid, Integer.valueOf((int) Math.ceil(timeDiff / 60000.0D)) }));

									return null;
								}
							}

							// user exist and not disabled.
							try {
								IDirPrincipalProvider dirPrincipalProvider = dirService.getDirPrincipalProvider();

								String baseDN = dirService.getDirConfig().getPropertyAsString("baseDN", null);

								// If getDomain() returns D and baseDN is B, the suffix is "D,B",
								// or just D when baseDN is empty; it is compared
								// case-insensitively against the end of the user's DN.
								StringBuilder domainSuffix = new StringBuilder();
								domainSuffix.append(user.getDomain());
								if (StringTools.notEmpty(baseDN)) {
									domainSuffix.append(",").append(baseDN);
								}

								if (needMatchSubDomain
										&& !dirUser.getDN().toLowerCase().endsWith(domainSuffix.toString().toLowerCase())) {
									// This user does not belong to this domain
									if (DirSystemMechanics.this.logger.isDebugEnabled()) {
										DirSystemMechanics.this.logger.debug("user [" + dirUser.getDN()
												+ "] doesn't belong to this domain. domain = [" + user.getDomain()
												+ "]; baseDN = [" + baseDN + "]");
									}
									dirUser = null;
									continue;
								}

								// Checks the password; the returned callback tells later steps
								// whether cache-based authentication was used.
								IDirAuthenticatorEx.IDirAuthenticationCallback callback = dirPrincipalProvider
								.authenticateUserEx(dirUser, localPassword);

								// A one-time code is verified only when one was supplied, the user
								// lacks the admin role and holds the configured TOTP role; admins
								// skip this check.
								if ((localTotp != null)
										&& (!DirSystemMechanics.this.hasAdminRole(dirUser))
										&& (DirSystemMechanics.this.hasTotpRole(dirUser))) {
									boolean isValidTOTP = DirSystemMechanics.this.checkTOTP(adminContext, dirUser.getDirectoryPrincipalID().toString(), localTotp);

									if (!isValidTOTP) {
										throw new TotpAuthenticationException(localUserid);
									}

									if (DirSystemMechanics.this.logger.isInfoEnabled()) {
										DirSystemMechanics.this.logger.info("Two-factor identification token verified!");
									}
								}

								// When cache authentication was not used, a user that came from
								// the cache or a search is evicted and reloaded into the cache
								// before the callback runs.
								if (!callback.usedCacheAuth()) {
									if (userFromCache) {
										DirSystemMechanics.this.invalidateDirUser(dirService, dirUser, localUserid);
										if (logger.isDebugEnabled()) {
											logger.debug("invalid dir user [" + localUserid + "]");
										}
									}

									callback.authenticationCallback(dirUser);
								}

								if (logger.isDebugEnabled()) {
									logger.debug("IDirAuthenticationCallback usedCacheAuth = " + callback.usedCacheAuth());
								}

								// Register the user in the user table on first successful login
								if (DirMechanicsUtils.getUserService().getUserIDByURI(dirUser.getDirectoryURI()) == null) {
									DirMechanicsUtils.getUserService().initializeUser(new InitializableUser(dirUser, dirService, false));
								}
							} catch (AuthenticationException e) {
								// This message key, when thrown as the exact base class, is
								// swapped for a plain AuthenticationException for the login ID;
								// only expected exceptions are recorded, and the candidate is
								// skipped either way.
								if (("POP.003.0141".equals(e.getMessageKey())) && (e.getClass() == AuthenticationException.class)) {
									e = new AuthenticationException(localUserid);
								}

								if (e.isExpected()) {
									localErrors.add(e);
								}
								dirUser = null;
								continue;
							}

							// The first candidate that passes every check ends the loop and
							// becomes the visitor's result.
							break;
						}

						return dirUser;
					}
				});

		if (dirUser == null) {
			// With no recorded errors, a lockout stored in memory for a non-existing user still
			// produces the lockout message, with minutes computed the same way as inside the
			// visitor.
			if (errors.isEmpty()) {
				Long value = NonExistingUserFailedLogin.getDisabledUntil(userid);
				if (value != null) {
					long timeDiff = value.longValue() - System.currentTimeMillis();
					if (timeDiff > 0L) {
						errors.add(new AuthenticationException(Mech.class, "POP.003.0167", new Object[] {
								userid, Integer.valueOf((int) Math.ceil(timeDiff / 60000.0D)) }));
					}
				}
			}

			// The user ID is XML-encoded before logging; the first recorded error is thrown,
			// otherwise a generic AuthenticationException for the user ID.
			if (!errors.isEmpty()) {
				logger.warn(String.format("Authentication failed for user %s: %s", new Object[] { XMLEncoder.encoder().encode(userid), errors.get(0).getMessage() }));
				throw errors.get(0);
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Authentication failed for user %s", new Object[] { XMLEncoder.encoder().encode(userid) }));
			}
			throw new AuthenticationException(userid);
		}

		return dirUser;
	}

	// Checks membership in two roles by ID, consulting the second only when the first does not
	// confirm it; a missing role or role provider counts as not a member.
	public static boolean isAdmin(IURI principalURI) throws PortalException {
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		IRoleSystem roleSystem = dirSystem.getRoleSystem();
		IDirRole dirRole = roleSystem.lookupRoleByID("Admin Role");
		boolean isAdmin = false;
		if (dirRole != null) {
			IRoleProvider provider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
			if (provider != null) {
				isAdmin = provider.isMemberOfRole(principalURI, dirRole);
			}
		}
		if (!isAdmin) {
			dirRole = roleSystem.lookupRoleByID("My webMethods Administrators");
			if (dirRole != null) {
				IRoleProvider provider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
				if (provider != null) {
					isAdmin = provider.isMemberOfRole(principalURI, dirRole);
				}
			}
		}
		return isAdmin;
	}

	// Evicts the user, then reloads it from the query provider and puts it back in the cache,
	// keyed by DN for LDAP and by login ID for other directories.
	private void invalidateDirUser(IDirService dirService, IDirUser dirUser, String userid)
	throws PortalException {
		dirService.getDirCache().invalidatePrincipal(dirUser);

		if (dirService.isLdapDirectory()) {
			dirUser = (IDirUser) dirService.getDirQueryProvider().lookupByDN(USER_TYPE,
					dirUser.getDN());
			dirService.getDirCache().put(dirUser.getDN(), dirUser);
		} else {
			dirUser = (IDirUser) dirService.getDirQueryProvider().lookupByID(USER_TYPE, userid);
			dirService.getDirCache().put(userid, dirUser);
		}
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#listRoles()
	 */
	@Override
	public IThingIDList listRoles() throws PortalException {
		// The list methods below pass straight through to the directory system or its role system,
		// with no filtering here.
		return getDirSystem().getRoleSystem().getRoles();
	}
	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#listDirectoryServices(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	@Override
	public IThingIDList listDirectoryServices(IThingID userID) throws PortalException {
		return getDirSystem().getDirectoryServices(userID);
	}
	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#listRoleProviders(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	@Override
	public IThingIDList listRoleProviders(IThingID userID) throws PortalException {
		return getDirSystem().getRoleSystem().getRoleProviders(userID);
	}
	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#listDirectoryServiceTypes()
	 */
	@Override
	public IThingIDList listDirectoryServiceTypes() throws PortalException {
		return getDirSystem().getRegisteredDirectoryServiceTypes();
	}
	/**
	 * @see com.talrero.portal.mech.dir.IDirSystemMechanics#listPrincipalAttributeProviders(int)
	 */
	@Override
	public IThingIDList listPrincipalAttributeProviders(int type) throws PortalException {
		return getDirSystem().getPrincipalAttributeProviders(type);
	}

	/**
	 * Internal convenience method to acquire the bound IDirSystem implementation
	 *
	 * @return the IDirSystem component
	 */
	private IDirSystem getDirSystem() {
		// Fetched from the component provider on every call rather than kept in a field.
		return PortalSystem.getComponentProvider(IDirSystem.class);
	}

	/**
	 * internal method for looping over registered directory services to look for a principal
	 *
	 * @param visitor
	 * @return the first non null IDirPrincipal returned by the visitor, or null if there is no match.
	 * @throws PortalException
	 */
	private IDirPrincipal visitDirServices(IVisitor visitor) throws PortalException {
		// Visits services in the order the directory system lists them, skipping missing or
		// disabled ones; an exception from any service, visitor code included, is logged and the
		// next service is tried.
		IDirSystem dirSystem = getDirSystem();
		for (Iterator<IThingID> it = dirSystem.getDirectoryServices().getList().iterator(); it.hasNext();) {
			IThingID dirServiceID = it.next();

			try {
				IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
				if ((dirService == null) || (!dirService.isEnabled()))
					continue;

				IDirPrincipal dirPrincipal = visitor.visit(dirService);
				if (dirPrincipal == null)
					continue;

				return dirPrincipal;
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);

				continue;
			}

		}
		return null;
	}

	// Lazily loaded guest user and its ID, cleared together by onEvent when the guest principal
	// changes.
	private IDirUser guestUser = null;
	private IThingID guestUserIThingID = null;

	private void initializeGuestUser() throws PortalException {
		// Reloads when either field is null, so the pair is always refreshed together.
		if (guestUser == null || guestUserIThingID == null) {
			guestUserIThingID = this.lookupPrincipalThingIDByAlias("dir.guest.user");
			guestUser = (IDirUser) this.lookupPrincipalByURI(guestUserIThingID);
		}
	}

	// Runs the TOTP authorization command under the given context, passing the user's principal ID
	// as "name" and the code as "totpToken", and casts the command's result to a boolean.
	private boolean checkTOTP(IContext context, String userName, String verificationCode)
	throws BizException {
		ICommandManager cm = PortalSystem
		.getComponentProvider(ICommandManager.class);
		ICommand totpAuthorize = cm.getCommand(context, "totpauth",
		"wm_totpAuth");
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("name", userName);
		props.put("totpToken", verificationCode);
		ICommandBean bean = totpAuthorize.createBean(context, props);
		return (Boolean) totpAuthorize.handle(context, bean);
	}

	// Returns false when the TOTP service is absent, when reading the role name fails (logged) or
	// when it is empty; otherwise it checks whether the principal's role memberships contain the
	// configured role, looked up by ID.
	private boolean hasTotpRole(IDirPrincipal dirPrincipal) throws PortalException {
		// Get TOTP Role name.
		ITOTPConfigService totpService = PortalSystem
				.getComponentProvider(ITOTPConfigService.class);
		if (totpService != null) {
			ITOTPConfiguration totpConfig = totpService.getConfiguration();
			String roleName = null;
			try {
				roleName = totpConfig.getRoleName();
			} catch (Exception e) {
				logger.warn(e.getMessage(), e);
			}
			if (StringTools.notEmpty(roleName)) {
				IDirRole totpRole = (IDirRole) lookupPrincipalByID(roleName, ROLE_TYPE);

				IPrincipalMechanics mechanics = (IPrincipalMechanics) this.getManager().getMechanics(
						"principal");
				IDirPrincipalList dirPrincipalList = mechanics.getRoleMembership(dirPrincipal.getDirectoryURI());

				if (dirPrincipalList.contains(totpRole)) {
					return true;
				}
			}
		}
		return false;
	}
}
