package com.talrero.portal.mech.dir;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.view.IViewableContainerMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.init.IInitializablePrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;

/**
 * Directory-service operations on principals. Most actions come as can/check pairs plus a matching
 * fire...Event method that announces the change.
 */
public interface IDirServiceMechanics extends IViewableContainerMechanics
{
	/**
	 * Creates the portal-side record for a principal known to the directory;
	 * firePreInitializePrincipalEvent goes before it and fireInitializePrincipalEvent after it.
	 */
	IInitializablePrincipal initializePrincipal( IURI uri ) throws PortalException;

	void firePreInitializePrincipalEvent( IURI uri ) throws PortalException;

	void fireInitializePrincipalEvent( IThingID uri ) throws PortalException;

	boolean hasAccess( IThingID userID, IThingID dirServiceID ) throws PortalException;

	void checkAccess( IThingID userID, IThingID dirServiceID ) throws PortalException, PortalAccessException;

	/**
	 * List all principals
	 *
	 * @param dirServiceID
	 * @param maxEntries
	 * @param start
	 * @param principalTypes
	 * @return
	 * @throws PortalException
	 */
	IDirPrincipalList listPrincipals( IThingID dirServiceID, int start, int maxEntries, int principalTypes ) throws PortalException;

	/**
	 * Enumerates and returns all principals that matches the specified principal types in this directory service.
	 * 
	 * Supports pagination using IPagingCookie object as well as optionally returns back potentially updated
	 * IPagingCookie object.
	 * 
	 * @param dirServiceID
	 * @param principalTypes
	 *            like USER, GROUP etc.
	 * @param pagingCookie
	 *            null for very first call to the API; otherwise not null.
	 * @return
	 * @throws PortalException
	 */
	IDirPrincipalList listPrincipalsEx( IThingID dirServiceID, int principalTypes, IPagingCookie pagingCookie ) throws PortalException;

	/**
	 * This search uses $name and $fullname attribute for search.
	 *
	 * @param dirServiceID
	 * @param principalTypes
	 * @param expr
	 * @return
	 * @throws PortalException
	 */
	IDirPrincipalList search( IThingID dirServiceID, int principalTypes, String expr ) throws PortalException;

	/**
	 * This search uses $name and $fullname attribute for search.
	 *
	 * @param dirServiceID
	 * @param principalTypes
	 * @param expr
	 * @return
	 * @throws PortalException
	 */
	IDirPrincipalList search( IThingID dirServiceID, int principalTypes, String expr, IPagingCookie pagingCookie ) throws PortalException;

	/**
	 * This search uses $name and $fullname attribute for search.
	 *
	 * This method can be used for advanced searches.
	 * Example: A query like  ((|($name LIKE "jdoe") ($maildomain LIKE "am"))($description LIKE "ABC"))
	 * would return all users with name = jdoe or maildomain = am together with description = ABC.
	 *
	 * @param dirServiceID
	 * @param principalTypes
	 * @param query
	 *
	 * @exception PortalException
	 * @return
	 * @throws PortalException
	 *
	 */
	IDirPrincipalList search( IThingID dirServiceID, int principalTypes, ISearchQuery query ) throws PortalException;

	/**
	 * This search uses $name and $fullname attribute for search.
	 *
	 * This method can be used for advanced searches.
	 * Example: A query like  ((|($name LIKE "jdoe") ($maildomain LIKE "am"))($description LIKE "ABC"))
	 * would return all users with name = jdoe or maildomain = am together with description = ABC.
	 * You can even specify NOT in between.
	 *
	 * @param dirServiceID
	 * @param principalTypes
	 * @param query
	 *
	 * @exception PortalException
	 * @return
	 * @throws PortalException
	 *
	 */
	IDirPrincipalList search( IThingID dirServiceID, int principalTypes, ISearchQuery query, IPagingCookie pagingCookie ) throws PortalException;

	/**
	 * Analyzes if a principal can be created in a different dirprovider
	 *
	 * @param callerID
	 * @param dirServiceID
	 * @return
	 * @throws PortalException
	 */
	boolean canCreatePrincipal( IThingID callerID, IThingID dirServiceID, String name ) throws PortalException;

	/**
	 * Throws PortalAccessException where canCreatePrincipal would return false.
	 */
	void checkCreatePrincipal( IThingID callerID, IThingID dirServiceID, String name ) throws PortalAccessException, PortalException;

	/**
	 * Creates a DirPrincipal object from the attributes
	 *
	 * @param callerID
	 * @param dirServerImplID
	 * @param principalType
	 * @param name
	 * @param attributes
	 * @return
	 * @throws PortalException
	 */
	IDirPrincipal createPrincipal( IThingID callerID, IThingID dirServerImplID, int principalType, String name, Map<String, ? extends Object> attributes ) throws PortalException;

	/**
	 * Announces the principal that createPrincipal built, so it is called only after creation
	 * succeeds.
	 */
	void fireCreatePrincipalEvent( IDirPrincipal principal ) throws PortalException;

	boolean canDeletePrincipal( IThingID aDirProviderID, IURI aPrincipalURI ) throws PortalException;

	/**
	 * Throwing counterpart of canDeletePrincipal, for a principal named by URI within a provider.
	 */
	void checkDeletePrincipal( IThingID aDirProviderID, IURI aPrincipalURI ) throws PortalException, PortalAccessException;

	/**
	 * Same check as canDeletePrincipal, but takes the principal's thing ID within a particular
	 * directory service.
	 */
	boolean canDeletePrincipalInDirService( IThingID aDirServerImplID, IThingID aPrincipalID) throws PortalException;

	void checkDeletePrincipalInDirService( IThingID aDirServerImplID, IThingID aPrincipalID ) throws PortalException, PortalAccessException;

	void deletePrincipal( IURI aPrincipalURI ) throws PortalException;

	/**
     * @deprecated use {@link #fireDeletePrincipalEvent(IDirPrincipal, IDirPrincipalList, IDirPrincipalList)} instead
     *
     *
     * @param aPrincipalURI
     * @param aCallerID
     * @param aDirServerImplID
     * @param aMembershipList
     * @param aMembersList
     * @throws PortalException
     */
	@Deprecated
	void fireDeletePrincipalEvent( IURI aPrincipalURI, IThingID aCallerID, IThingID aDirServerImplID, IDirPrincipalList aMembershipList, IDirPrincipalList aMembersList ) throws PortalException;

    /**
     * The default does nothing, so implementations that don't override it fire no event.
     */
    default void fireDeletePrincipalEvent(IDirPrincipal principal,IDirPrincipalList membershipList,IDirPrincipalList membersList) throws PortalException {
        return;
    }

	boolean canModifyGroupMembers( IThingID aDirProviderID, IURI aGroupURI ) throws PortalException;

	boolean canModifyRoleMembers( IThingID aDirProviderID, IURI aRoleURI ) throws PortalException;

	boolean canModifyPrincipalMembership( IThingID aDirProviderID, IURI aPrincipalURI ) throws PortalException;

	void checkModifyGroupMembers( IThingID aDirProviderID, IURI aGroupURI ) throws PortalException, PortalAccessException;

	void checkModifyRoleMembers( IThingID aDirProviderID, IURI aRoleURI ) throws PortalException, PortalAccessException;

	/**
	 * Unlike the other check methods, this one declares no PortalAccessException.
	 */
	void checkModifyPrincipalMembership( IThingID aDirProviderID, IURI aPrincipalURI ) throws PortalException;

	/**
	 * aRemoveFlag set to true removes aPrincipalURI from the group; set to false, it adds it.
	 */
	void modifyGroupMembership( IURI aGroupURI, IURI aPrincipalURI, boolean aRemoveFlag ) throws PortalException;

	void modifyRoleMembership( IURI aRoleURI, IURI aPrincipalURI, boolean aRemoveFlag ) throws PortalException;

	void fireModifyGroupMembershipEvent( IURI aGroupURI, IURI aPrinicipalURI, boolean aRemoveFlag ) throws PortalException;

	void fireModifyRoleMembershipEvent( IURI aRoleURI, IURI aPrincipalURI, boolean aRemoveFlag ) throws PortalException;

	/**
	 * Refreshes stored UUIDs for principals of the given type and returns a list of strings.
	 */
	List<String> updatePrincipalUUID(int principalType) throws PortalException;

}
