/*
 * Authenticates any user name against the portal directory instead of a preloaded user list, and
 * keeps logged-in identities in a shared store keyed by user name. A name not yet in the store
 * gets a fresh MwsKnownUser, whose authenticate method runs the portal "authenticateUser" command
 * under an admin context and keeps the returned directory user. When login yields an
 * MwsUserIdentity, its roles are then loaded from the directory and it is stored; any other result
 * removes the name from the store. MwsIdentityService makes every identity it builds an
 * MwsUserIdentity, and role checks read that identity's own role list.
 */
package com.talrero.portal.webapp.jetty7;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.AuthenticateUser;
import com.talrero.portal.bizPolicy.command.dir.GetRoleMembership;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.util.security.Password;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MwsLoginService extends HashLoginService implements LoginService {

	/**
	 * Shared between login, which adds or removes entries after each attempt, and logout;
	 * identities are kept under the login user name.
	 */
	private final MwsUserStore _userStore;

	public MwsLoginService() {
		super();
		_userStore = new MwsUserStore();
		_name = "MwsRealm";
		setIdentityService(new MwsIdentityService());
		setUserStore(_userStore);
	}

	@Override
	protected AbstractLoginService.UserPrincipal loadUserInfo(String userName) {
		// A name already in the store yields its stored principal; any other name gets a new
		// MwsKnownUser with no directory user yet, so this never returns null and every name
		// reaches authenticate.
		AbstractLoginService.UserPrincipal result = super.loadUserInfo(userName);
		if (result == null) {
			result = new MwsKnownUser(userName);
		}
		return result;
	}

	/**
	 * Jetty is given no roles here; the real role list is filled in afterwards by populateRoles
	 * during login.
	 */
	protected String[] loadRoleInfo(AbstractLoginService.UserPrincipal user) {
		return IdentityService.NO_ROLES;
	}

	/**
	 * Left empty because the store starts empty and is filled only by successful logins.
	 */
	protected void loadUsers() throws IOException {
		// do nothing because users are added to the store on login
	}

	/**
	 * try to login and add the identity to the list of known users.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public UserIdentity login(String username, Object credentials, ServletRequest request) {
		// The result is an identity only when the principal's authenticate accepted the
		// credentials.
		UserIdentity login = super.login(username, credentials, request);
		// populateRoles relies on the directory user kept by authenticate, so it must run after
		// super.login; it also runs before the put, so the stored identity already carries its
		// directory roles and replaces any earlier identity under the same name.
		if (login instanceof MwsUserIdentity) {
			((MwsUserIdentity) login).populateRoles();
			_userStore.getKnownUserIdentities().put(username, login);
		} else {
			_userStore.removeUser(username); // for the case that the user already exists
		}
		return login;
	}

	/**
	 * The entry is found by principal name, so the identity and its principal must not be null.
	 */
	public void logout(UserIdentity identity) {
		_userStore.removeUser(identity.getUserPrincipal().getName());
	}

	@SuppressWarnings("deprecation")
	public static class MwsUserIdentity implements UserIdentity {

		private static final String EVERYONE_ROLE = "Everyone";
		private Logger logger = LoggerFactory.getLogger(this.getClass());
		private Subject _subject;
		private final Principal _userPrincipal;
		private final List<String> _roles = new ArrayList<String>();

		/**
		 * The roles array is copied into the list; null gives an empty role list.
		 */
		public MwsUserIdentity(Subject subject, Principal userPrincipal, String[] roles) {
			_subject = subject;
			_userPrincipal = userPrincipal;
			if(roles != null) {
				for (String role : roles) {
					_roles.add(role);
				}
			}
		}

		/**
		 * Builds a new subject holding the user principal plus one RolePrincipal per directory
		 * role, then swaps it in, so getSubject never shows a half-built subject. The user
		 * principal must be an MwsKnownUser whose authenticate succeeded, otherwise the cast or
		 * the directory URI lookup fails. A PortalException is logged and keeps the earlier
		 * subject.
		 */
		public void populateRoles() {
			try {
				// create principal
				Subject subject = new Subject();
				subject.getPrincipals().add(_userPrincipal);
				MwsKnownUser principal = (MwsKnownUser)getUserPrincipal();

				// get the role membership
				IDirUser user = principal.getDirUser();
				IContext adminContext = ContextFactory.acquireAdminContext(false);
				ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
				GetRoleMembership getRoles = (GetRoleMembership) cm.getCommand(adminContext, "getRoleMembership");
				IDirPrincipalList roleList = getRoles.getRoleMembership(adminContext, user.getDirectoryURI());

				_roles.clear();
				for (int i=0;i<roleList.size();i++) {
					Object object = roleList.get(i);
					// Entries in the membership list that are not IDirRole are skipped.
					if (object instanceof IDirRole) {
						String roleName = ((IDirRole) object).getName();
						_roles.add(roleName);
						subject.getPrincipals().add(new AbstractLoginService.RolePrincipal(roleName));
					}
				}

				// add everyone
				if(_roles.indexOf(EVERYONE_ROLE) == -1) {
					_roles.add(EVERYONE_ROLE);
					subject.getPrincipals().add(new AbstractLoginService.RolePrincipal(EVERYONE_ROLE));
				}

				// Locked before it is published so its principals cannot be changed afterwards.
				subject.setReadOnly();

				// change subject
				_subject = subject;

			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
		}

		@Override
		public Subject getSubject() {
			return _subject;
		}

		@Override
		public Principal getUserPrincipal() {
			return _userPrincipal;
		}

		@Override
		public boolean isUserInRole(String role, UserIdentity.Scope scope) {
			// A role reference in the scope is mapped first; an unmapped name keeps its own name.
			if (scope != null && scope.getRoleRefMap() != null)
				role = scope.getRoleRefMap().getOrDefault(role, role);

			// Matching is exact and case-sensitive; for example, if the scope maps "mgr" to
			// "Admin", isUserInRole("mgr") succeeds only when "Admin" is in the list.
			for (String r : _roles) {
				if (r.equals(role)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return MwsUserIdentity.class.getSimpleName() + "('" + _userPrincipal + "')";
		}
	}

	/**
	 * addUser ignores the credential and roles it is given and stores an identity holding only the
	 * principal, with no roles.
	 */
	public static class MwsUserStore extends UserStore {

		/**
		 * A separate MwsIdentityService instance from the one set on the login service; both build
		 * MwsUserIdentity objects.
		 */
		protected IdentityService identityService = new MwsIdentityService();

		/** used by the login service */
		public void addUser(String username, Credential credential, String[] roles) {
			final Principal userPrincipal = new MwsKnownUser(username);
			Subject subject = new Subject();
			subject.getPrincipals().add(userPrincipal);
			subject.setReadOnly();
			UserIdentity identity = identityService.newUserIdentity(subject, userPrincipal, IdentityService.NO_ROLES);
			getKnownUserIdentities().put(username, identity);
		}

		public IdentityService getIdentityService() {
			return identityService;
		}
	}

	public static class MwsIdentityService extends DefaultIdentityService {

		public MwsIdentityService() {
		}

		@Override
		public UserIdentity newUserIdentity(Subject subject,
				Principal userPrincipal, String[] roles) {
			return new MwsUserIdentity(subject, userPrincipal, roles);
		}

	}

	/**
	 * The credential passed to the superclass is a Password built from null; the real check is
	 * done in authenticate against the directory.
	 */
	public static class MwsKnownUser extends AbstractLoginService.UserPrincipal {

		private static final long serialVersionUID = 5111529140976482369L;
		private Logger logger = LoggerFactory.getLogger(this.getClass());
		private IDirUser _user;

		public MwsKnownUser(String name) {
			super(name, new Password(null));
		}

		public IDirUser getDirUser() {
			return _user;
		}

		@Override
		public boolean authenticate(Object credentials) {

			// Only String credentials are checked; any other type, or null, returns false.
			if (credentials instanceof String) {
				try {
					// Use the system admin context
					IContext adminContext = ContextFactory.acquireAdminContext();
					ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
					AuthenticateUser authUser = (AuthenticateUser) cm.getCommand(adminContext, "authenticateUser");
					_user = authUser.authenticateUser(adminContext, getName(), (String)credentials);
					// On success the directory user is kept so that populateRoles can ask for its
					// role membership.
					return (_user != null);
				} catch (AuthenticationException e) {
					// A rejected login returns false quietly, while any other PortalException is
					// logged before falling through to false.
					return false;
				} catch (PortalException e) {
					logger.warn(e.getMessage(), e);
				}
			}
			return false;
		}

		@Override
		public String toString() {
			return getName();
		}

	}

}
