/*
 * Declares the access-control mechanics. It covers ACL views and effective rights for a user on a
 * thing, checks and changes to rights, security realms, authentication and ownership, and events
 * for each change. It also maps right names to values per type and handles authentication schemes.
 * Permission queries come in pairs: a can* method returns a boolean, and a check* method declares
 * PortalAccessException as well. Older int-based rights methods are deprecated beside *Ex forms
 * that use IRightSet.
 */
package com.talrero.portal.mech.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;

public interface IAccessMechanics extends IMechanics {
	/**
	 * Int results of the deprecated getAccess: 1 means granted, 0 denied and -1 unspecified.
	 */
	public static final int ACCESS_GRANTED = 1;
	public static final int ACCESS_DENIED = 0;
	public static final int ACCESS_UNSPECIFIED = -1;
	
	/**
	 * String names of authentication levels. AUTH_LEVEL_KERBEROS is declared further down, after
	 * the property keys.
	 */
	public static final String AUTH_LEVEL_DEFAULT = "default";
	public static final String AUTH_LEVEL_FULL_ACCESS = "fullAccess";
	public static final String AUTH_LEVEL_ANONYMOUS = "anonymous";
    public static final String AUTH_LEVEL_BASIC = "basic";
    public static final String AUTH_LEVEL_NTLM = "ntlm";
	

	/**
	 * Key names for access-right records: a container name, the id, short name and long name
	 * properties, and the authLevel property key.
	 */
	public static final String ACCESS_RIGHTS_CONTAINER = "folder.access.rights";
	public static final String ACCESS_RIGHT_ID = "accessRightID";
	public static final String ACCESS_RIGHT_SHORT_NAME = "accessRightShortName";
	public static final String ACCESS_RIGHT_LONG_NAME = "accessRightLongName";
	public static final String AUTH_LEVEL_PROPERTY = "authLevel";
	public static final String AUTH_LEVEL_KERBEROS = "kerberos";
	
	public IListView<IAceView> getAclView(final IThingID thingID) throws PortalException;

	/**
	 * Deprecated int form returning one of the ACCESS_* values. getAccessEx is its IRightSet-based
	 * counterpart.
	 */
	@Deprecated
	public int getAccess(final IThingID userID, final IThingID thingID, final Map<?, ?> hints) throws PortalException;

	public IRightSet getAccessEx(final IThingID userID, final IThingID thingID) throws PortalException;

	public IThingID getSecurityRealm(final IThingID thingID) throws PortalException;

	public IThingIDList listSecurityRealmObjects(final IThingID thingID) throws PortalException;

	/**
	 * The argument order differs from getAccess: the list of things to check comes before the user
	 * id.
	 */
	@Deprecated
	public int[] getAccessList(final IThingIDList listOfObjectsToCheck, final IThingID userID, final Map<?, ?> hints) throws PortalException;

	/**
	 * List counterpart of getAccessEx, returning IRightSet values for the things in
	 * listOfObjectsToCheck.
	 */
	public List<IRightSet> getAccessListEx(final IThingIDList listOfObjectsToCheck, final IThingID userID) throws PortalException;

	/**
	 * Deprecated int form of checkAccessEx, which takes the requested rights as an IRightSet.
	 */
	@Deprecated
	public void checkAccess(final IThingID userID, final IThingID thingID, final int requestedRights,
                            final Map<?, ?> hints) throws PortalException;

	public void checkAccessEx(final IThingID userID, final IThingID thingID, final IRightSet rs)
            throws PortalException;

	/**
	 * Each can* method returns a boolean, while its check* partner below also declares
	 * PortalAccessException.
	 */
	public boolean canSetAccess(final IThingID userID, final IThingID thingID, boolean propagate) throws PortalException;

    public boolean canSetSecurityRealm(final IThingID userID, final IThingID thingID, final IThingID securityID,
			final boolean propagate) throws PortalException;

	public void checkSetAccess(final IThingID userID, final IThingID thingID, boolean propagate) throws PortalException, PortalAccessException;

	public void checkSetSecurityRealm(final IThingID userID,
			final IThingID thingID, final IThingID securityID, final boolean propagate) throws PortalException,
            PortalAccessException;

	public boolean canRemoveAccess(final IThingID userID, final IThingID thingID, boolean propagate) throws PortalException;

	public boolean canRemoveSecurityRealm(final IThingID userID, final IThingID thingID, final boolean propagate)
            throws PortalException;

	public void checkRemoveAccess(final IThingID userID, final IThingID thingID, boolean propagate) throws PortalException, PortalAccessException;

	public void checkRemoveSecurityRealm(final IThingID userID, final IThingID thingID, final boolean propagate)
			throws PortalException, PortalAccessException;

	public boolean canSetAuthentication(final IThingID userID, final IThingID thingID, boolean propagate)
			throws PortalException;

	public void checkSetAuthentication(final IThingID userID, final IThingID thingID, boolean propagate)
			throws PortalException, PortalAccessException;

	/**
	 * Ownership checks take no propagate flag, unlike the access, realm and authentication pairs.
	 */
	public boolean canSetOwner(final IThingID userID, final IThingID thingID) throws PortalException;
	public void checkSetOwner(final IThingID userID, final IThingID thingID) throws PortalException, PortalAccessException;

    /**
     * Event overloads: the shorter form omits inherit. Access events carry the rights as an int
     * together with the affected ACE URIs.
     */
    public void fireSetAccessEvent(final IThingID userID, final IThingID thingID, final int rights,
            final List<? extends IURI> aceURIList) throws PortalException;
    public void fireSetAccessEvent(final IThingID userID, final IThingID thingID, final int rights,
            final List<? extends IURI> aceURIList, boolean inherit) throws PortalException;

	public void fireSetSecurityRealmEvent(final IThingID userID, final IThingID thingID, final IThingID securityID,
			final boolean inherit) throws PortalException;

	public void fireRemoveAcccesEvent(final IThingID userID, final IThingID thingID, final int rights,
                                      final List<? extends IURI> aceURIList) throws PortalException;

	public void fireRemoveSecurityRealmEvent(final IThingID userID, final IThingID thingID, final IThingID securityID,
                                             final boolean inherit) throws PortalException;

	public void fireRemoveAcccesEvent(final IThingID userID, final IThingID thingID, final int rights,
			final List<? extends IURI> aceURIList, boolean inherit) throws PortalException;

	public void fireSetAuthenticationEvent(final IThingID userID, final IThingID thingID,
			final int authLevel, final String authScheme) throws PortalException;

	public void fireSetAuthenticationEvent(final IThingID userID, final IThingID thingID,
			final int authLevel, final String authScheme, boolean inherit) throws PortalException;

	/**
	 * The six-argument overload adds newOwnerAccess. action is passed as a plain int.
	 */
	public void fireSetOwnerEvent(final IThingID requestingUserID,
			final IThingID updatedThingID, final int action,
			final IThingID oldOwnerID, final IThingID newOwnerID)
			throws PortalException;

	public void fireSetOwnerEvent(final IThingID requestingUserID,
			final IThingID updatedThingID, final int action,
			final IThingID oldOwnerID, final IThingID newOwnerID, final boolean newOwnerAccess)
			throws PortalException;

    /**
     * Rights are defined per megaType. Mind the parameter order: getRightValueForName takes the
     * name first, while getRightNameForValue takes megaType first.
     */
    public IListView<IView> getRightsForType(final String megaType) throws PortalException;

	public int getRightValueForName(final String accName, final String megaType) throws PortalException;

	public String getRightNameForValue(final String megaType, final int accRight) throws PortalException;

    /**
     * Unlike the can* and check* methods, these mutators take no user id.
     */
    public void removeAces(final IThingID thingID, final List<? extends IURI> aceURIs,
            final boolean propagate) throws PortalException;

    public void removeSecurityRealm(final IThingID securityID, final IThingID thingID, final boolean propagate)
            throws PortalException;

    /**
     * Deprecated int form; setAcesEx passes grants, denies and conditions as IRightSet values
     * instead.
     */
    @Deprecated
    public void setAces(final IThingID thingID, final List<? extends IURI> aceURIs, final boolean propagate,
            final int grants, final int denies, final int conditions) throws PortalException;

    public void setAcesEx(final IThingID thingID, final List<? extends IURI> aceURIs, final boolean propagate,
            final IRightSet grants, final IRightSet denies, final IRightSet conditions) throws PortalException;

    public void cloneAces(final IThingID securityID, final IThingID thingID) throws PortalException;

    public void setSecurityRealm(final IThingID securityID, final IThingID thingID, final boolean propagate)
            throws PortalException;

    /**
     * Adds allowMixingOfSecurityTypes, which the three-argument overload does not take.
     */
    public void setSecurityRealm(final IThingID securityID, final IThingID thingID, final boolean propagate,
			final boolean allowMixingOfSecurityTypes) throws PortalException;

	/**
	 * Maps between int authentication levels and scheme names. fireSetAuthenticationEvent likewise
	 * takes both an int level and a scheme string.
	 */
	public String getAuthSchemeForAuthLevel(final int authLevel) throws PortalException;

	public int getAuthLevelForAuthScheme(final String authScheme) throws PortalException;

	public IAuthScheme getAuthScheme(final String schemeName) throws PortalException;

	/**
	 * Returns ids rather than IAuthScheme objects; getAuthScheme resolves a scheme by its name.
	 */
	public IThingIDList getAvailableAuthSchemes() throws PortalException;

	public IAuthScheme getAuthSchemeForResource(final IURI fileSystemURI) throws PortalException;

	public IAuthScheme getDefaultAuthScheme() throws PortalException;

	/**
	 * All cached ACE entries for the given principal must be removed.
	 * @param principal
	 */
	public void invalidateAcesForUser(IThingID principal) throws PortalException;

	/**
	 * All cached ACE entries for the given thing must be removed.
	 * @param thingID
	 */
	public void invalidateAcesForThing(IThingID thingID) throws PortalException;
}
