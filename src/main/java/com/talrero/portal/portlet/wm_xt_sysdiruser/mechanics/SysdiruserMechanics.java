/*
 * Mechanics for system-directory users that add their own property update, list naming and delete
 * rules on top of BasicMechanics, while most user operations go straight to a private
 * UserMechanics instance. updateProperties takes the password out of the incoming properties and
 * lets the base class apply the rest. It then hashes a new password with a per-user salt, checks
 * it against the system directory's complexity policy and refreshes its expiry time, recording
 * each real change in the returned DifferenceMap. getListProperty composes display names from
 * first and last name, and canDelete refuses the admin and guest users.
 */
package com.talrero.portal.portlet.wm_xt_sysdiruser.mechanics;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirPrincipalDNUpdationEvent;
import com.talrero.portal.event.dir.impl.DirPrincipalDNUpdationEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.dir.impl.UserMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.portlet.wm_xt_sysdiruser.SysdiruserThing;
import com.talrero.portal.portlet.wm_xt_sysdiruser.resources.SysDirUserResources;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.ISystemPasswordComplexityPolicy;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * Published as user, basic and generic mechanics under the name and category wm_xt_sysdiruser;
 * immediate makes the component activate as soon as its dependencies are satisfied, not on first
 * lookup.
 */
@Component(
    service = { IUserMechanics.class, IBasicMechanics.class, IMechanics.class },
    property = {"name:String=wm_xt_sysdiruser", "category:String=wm_xt_sysdiruser"},
    immediate = true)
public class SysdiruserMechanics extends BasicMechanics implements IUserMechanics
{
	// Used only to log a failure to store the cluster user's encrypted password.
	private Logger logger = LoggingUtils.getLogger(getClass(), new String[] {"directory", "mechanics"});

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
	
	/** CLUSTER ADMIN USER Name*/
	private static final String WEBM_CLUSTERUSER = "WEBM_CLUSTERUSER";
	
	// Memoize a UserMechanics.  Some of our functions will just delegate.
	private final IUserMechanics m_userMechanics = new UserMechanics();

	// This and the other plain user operations below pass the call unchanged to the memoized
	// UserMechanics and return its result.
	public IView view(IURI itemId) throws PortalException {
		return m_userMechanics.view(itemId);
	}
	
	public IView view(IURI itemId, IThingID userId) throws PortalException {
		return m_userMechanics.view(itemId, userId);
	}
	
	// Returns the differences from the base class update plus password and passwordValidUntil
	// entries when those change. The password path runs only when a password was submitted and it
	// differs from the stored value, so resubmitting the stored hash changes nothing.
	@SuppressWarnings("unchecked")
	public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map properties, Locale locale)
	throws PortalException {
		// the commands hand in read-only maps
		properties = new HashMap(properties);
		// Names are stored in lower case, so Admin is saved as admin; a missing or empty name is
		// left as it is.
		String name = (String) properties.get("name");

		if (!StringTools.isEmpty(name)) {
			name = name.toLowerCase();
			properties.put("name", name);
		}

		ISystemPasswordComplexityPolicy passwordComplexityPolicy = null;
		// Taking the password out keeps the base update from writing the raw value; it is hashed
		// and stored further down.
		String candidatePwd = (String)properties.remove("password");
		SysdiruserThing sysdiruserThing = (SysdiruserThing)itemId.getThing();

		// The base class sees the copied map, with the lowercased name and without the password.
		DifferenceMap differenceMap = super.updateProperties(itemId, userId, properties, locale);

		String oldPassword = sysdiruserThing.getPassword();
		// Null means no password was submitted; equality with the stored value covers a form that
		// sends the existing hash back.
		if (candidatePwd != null && !candidatePwd.equals(oldPassword)) {
			try {
				IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
				IDirService systemDirectoryService = dirSystem.getSystemDirectoryService();
				// The policy is read reflectively from the system directory's configuration; any
				// failure there, checked or unchecked, surfaces as a PortalException.
				passwordComplexityPolicy = (ISystemPasswordComplexityPolicy)
					ObjectUtil.getPropertyValue(systemDirectoryService.getDirConfig(), "passwordComplexityPolicy");
			} catch (Throwable t) {
					throw PortalException.reuseOrWrapException(t);
			}

			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IDirSystemMechanics dirSysMech = (IDirSystemMechanics)mm.getMechanics("directorysystem");
			// The principal is passed to the policy both for the complexity check and for the
			// expiry duration.
			IDirPrincipal user = dirSysMech.lookupPrincipalByURI(itemId);
			// Skip the complexity check for hash values and while the build version is not yet initialized.
			if(	!CipherUtil.isHash(candidatePwd) && BuildVersion.isInitialized() )
			{
				passwordComplexityPolicy.checkPasswordForExistingUser(user, candidatePwd);
			}

			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			Locale portalSystemLocale = gp.getPortalSystemLocale();
			String userName = sysdiruserThing.getName(portalSystemLocale.getLanguage());
			// A value that is already a hash is stored as given; anything else is salted and
			// hashed.
			if (CipherUtil.isHash(candidatePwd)) {
				sysdiruserThing.setPassword(candidatePwd);
			} else {
				int salt = sysdiruserThing.getSalt();
				// Zero marks a user without a salt yet; a new random salt is saved once and reused
				// by every later password change for this user.
				if (0 == salt) {
					_random.setSeed(System.currentTimeMillis());
					salt = _random.nextInt();
					sysdiruserThing.setSalt(salt);
				}
				
				// The hashed input is salt, then user name, then password: salt 42, user bob and
				// password pw give 42bobpw, and a negative salt keeps its minus sign.
				String hash = salt + userName + candidatePwd;
				try {
					hash = CipherUtil.hash(hash);
				} catch (UnsupportedEncodingException e) {
					throw new PortalException(e);
				}
				sysdiruserThing.setPassword(hash);
			}
			// A change is recorded only when the stored value really differs, with old and new
			// stored values.
			if (!sysdiruserThing.getPassword().equals(oldPassword)) {
				differenceMap.put("password", oldPassword, sysdiruserThing.getPassword());
			}

			/*
			 * Update password expiration date, only if it has changed
			 */
			if (BuildVersion.isInitialized()) {
				long oldValue = sysdiruserThing.getPasswordValidUntil();
				long passwordExpirationDuration = passwordComplexityPolicy.getPasswordExpirationDuration(user);
				// A duration of -1 is stored as -1 rather than added to the clock; any other
				// duration counts from now, so 86400000 ms sets expiry one day ahead.
				if (passwordExpirationDuration == -1) {
					sysdiruserThing.setPasswordValidUntil(-1);
				} else {
					sysdiruserThing.setPasswordValidUntil(System.currentTimeMillis() + passwordExpirationDuration);
				}
				// The expiry entry is added only when the stored time actually moved.
				if (oldValue != sysdiruserThing.getPasswordValidUntil()) {
					differenceMap.put("passwordValidUntil", Long.valueOf(oldValue), Long.valueOf(sysdiruserThing.getPasswordValidUntil()));
				}
			}

			// Store the cluster user's encrypted password as a system property.
			if(WEBM_CLUSTERUSER.equalsIgnoreCase(userName)) {
				// For the user whose name matches WEBM_CLUSTERUSER in any case, the submitted
				// password is encrypted into a system property of the same name; a failure is only
				// logged, so the update still returns normally.
				try {					
					PortalSystem.setSystemProperty(WEBM_CLUSTERUSER, CipherUtil.encrypt(candidatePwd));
				} catch (Exception e) {		
					logger.warn(e.getMessage(), e);
				}
			}
		}
    
		return differenceMap;
	}

	/*
	 * The name and cn properties are built from the firstName and lastName attributes.
	 */
@Override
	public String getListProperty(IView view, String property) throws PortalException {
		// Only name, in any case, and cn, in lower case only, are composed here; every other
		// property comes from the base class.
		if ("name".equalsIgnoreCase(property) || "cn".equals(property)) {
			Object fullname[] = null;
			String firstName = super.getListProperty(view, "firstName");
			String lastName = super.getListProperty(view, "lastName");

			// An empty first name returns the last name as it is, even when that is empty too.
			if (StringTools.isEmpty(firstName)) {
				return lastName;
			} else if (StringTools.isEmpty(lastName)) {
				return firstName;
			}

			// With surname first set, the message gets lastName then firstName, otherwise
			// firstName then lastName; the resource text decides separators and final layout.
			if (getGlobalProvider().isSirNameFirst()) {
				fullname = new Object[] {lastName, firstName};
			} else {
				fullname = new Object[] {firstName, lastName};
			}

			// The localized pattern is looked up in SysDirUserResources and filled with the two
			// name parts.
			String result =
				getGlobalProvider().getMessageInfo(
					SysDirUserResources.class,
					"POP.012.0001.wm_xt_sysdiruser",
					fullname).getLocalizedMessage(false);
			return result;
		} else {
			return super.getListProperty(view, property);
		}
	}

	public String getIcon(IURI itemId, String type) throws PortalException {
		return m_userMechanics.getIcon(itemId, type);
	}

	public String getLink(IURI itemId, String type) throws PortalException {
		return m_userMechanics.getLink(itemId, type);
	}

	public IThingID getPrincipalThingID(IURI uri) throws PortalException {
		return m_userMechanics.getPrincipalThingID(uri);
	}
	
	public IURI getPrincipalURI(IThingID thingID) throws PortalException {
		return m_userMechanics.getPrincipalURI(thingID);
	}
	
	public IDirPrincipalList getGroupMembership(IURI principalURI) throws PortalException {
		return m_userMechanics.getGroupMembership(principalURI);
	}
	
	public IDirPrincipalList getRoleMembership(IURI principalURI) throws PortalException {
		return m_userMechanics.getRoleMembership(principalURI);
	}
	
	public IDirPrincipalList getMembers(IURI principalURI) throws PortalException {
		return m_userMechanics.getMembers(principalURI);
	}
	
	public boolean hasAccess(IThingID accessThingID, IURI uri) throws PortalException {
		return m_userMechanics.hasAccess(accessThingID, uri);
	}
	
	public void checkAccess(IThingID accessThingID, IURI uri) throws PortalException, PortalAccessException {
		m_userMechanics.checkAccess(accessThingID, uri);
	}
	
	public int getPageSize(IThingID itemId) throws PortalException {
		return m_userMechanics.getPageSize(itemId);
	}
	
	public void setPageSize(IThingID itemId, int amount) throws PortalException {
		m_userMechanics.setPageSize(itemId, amount);
	}
	
	public IThingID getUserSkin(IThingID itemId) throws PortalException {
		return m_userMechanics.getUserSkin(itemId);
	}
	
	public void setUserSkin(IThingID itemId, IThingID skinId) throws PortalException {
		m_userMechanics.setUserSkin(itemId, skinId);
	}
	
	public IThingID getUserStartPage(IThingID itemId) throws PortalException {
		return m_userMechanics.getUserStartPage(itemId);
	}
	
	public void setUserStartPage(IThingID itemId, IThingID pageId) throws PortalException {
		m_userMechanics.setUserStartPage(itemId, pageId);
	}
	
	public IThingID getUserRootFolder(IThingID itemId) throws PortalException {
		return m_userMechanics.getUserRootFolder(itemId);
	}
	
	public IThingID getUserHomeFolder(IThingID itemId) throws PortalException {
		return m_userMechanics.getUserHomeFolder(itemId);
	}
	
	public IThingID getUserFavoritesFolder(IThingID itemId) throws PortalException {
		return m_userMechanics.getUserFavoritesFolder(itemId);
	}
	
	public IThingID getUserSearchesFolder(IThingID itemId) throws PortalException {
		return m_userMechanics.getUserSearchesFolder(itemId);
	}
	
	public IThingID getUserPrivateFolder(IThingID itemId) throws PortalException {
		return m_userMechanics.getUserPrivateFolder(itemId);
	}
	
	public void fireUserLoginEvent(IThingID sessionID, int action) throws PortalException {
		m_userMechanics.fireUserLoginEvent(sessionID, action);
	}
	
	public void fireUserLoginEvent(IThingID sessionID, int action, String remoteAddr) throws PortalException {
		m_userMechanics.fireUserLoginEvent(sessionID, action, remoteAddr);
	}
	
	public void fireRoleMembershipEvent(IThingID sessionID, IURI urigroup, IDirPrincipalList originalGroup, IDirPrincipalList updatedGroup) throws PortalException {
		m_userMechanics.fireRoleMembershipEvent(sessionID, urigroup, originalGroup, updatedGroup);
	}
	
	public void fireRoleMembershipEvent(IThingID sessionID, IURI urigroup, IDirPrincipalList originalGroup, IDirPrincipalList updatedGroup, int Action) throws PortalException {
		m_userMechanics.fireRoleMembershipEvent(sessionID, urigroup, originalGroup, updatedGroup);
	}

	public void fireGroupMembershipEvent(IThingID sessionID, IURI urigroup, IDirPrincipalList originalGroup, IDirPrincipalList updatedGroup) throws PortalException {
		m_userMechanics.fireGroupMembershipEvent(sessionID, urigroup, originalGroup, updatedGroup);
	}
	
	public void fireGroupMembershipEvent(IThingID sessionID, IURI urigroup, IDirPrincipalList originalGroup, IDirPrincipalList updatedGroup, int action) throws PortalException {
		m_userMechanics.fireGroupMembershipEvent(sessionID, urigroup, originalGroup, updatedGroup);
	}
	
	// The admin and guest users can never be deleted; for every other item the base class decides.
	public boolean canDelete(IThingID itemID, IThingID userID) throws PortalException {
		IURI sysadminUserURI = PortalSystem.getPortalSystem().acquireURI("dir.admin.user");
		if (itemID.equals(sysadminUserURI))
			return false;
		IURI guestUserURI = PortalSystem.getPortalSystem().acquireURI("dir.guest.user");
		if (itemID.equals(guestUserURI))
			return false;
		return super.canDelete(itemID, userID);
	}

	// Shared by all calls on this instance; it is used only to draw new salts.
	private SecureRandom _random = new SecureRandom();

	// Builds a DN update event from the old DN, new DN and flag, then raises it at once.
	public void fireDNUpdationEventEvent (String oldDN, String newDN, boolean isUpdationRequired) throws PortalException {
		IDirPrincipalDNUpdationEvent event =
			new DirPrincipalDNUpdationEvent(oldDN, newDN, isUpdationRequired);
		event.raise();
	}
}
