package com.talrero.portal.mech.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.view.IViewableContainerMechanics;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * Shared base for user, group and role mechanics: it maps between principal URIs and thing IDs and
 * reads group and role membership.
 */
public interface IPrincipalMechanics extends IViewableContainerMechanics
{
	IThingID getPrincipalThingID( IURI aPrincipalURI ) throws PortalException;
	IURI getPrincipalURI( IThingID aPrincipalID ) throws PortalException;

	IDirPrincipalList getGroupMembership( IURI aPrincipalURI ) throws PortalException;

	IDirPrincipalList getRoleMembership( IURI aPrincipalURI ) throws PortalException;

	IDirPrincipalList getMembers( IURI aGroupURI ) throws PortalException;

	boolean hasAccess( IThingID aUserID, IURI aPrincipalURI ) throws PortalException;

	void checkAccess( IThingID aUserID, IURI aPrincipalURI ) throws PortalException, PortalAccessException;

	void fireRoleMembershipEvent( IThingID aUserID, IURI aRoleURI, IDirPrincipalList aAddList, IDirPrincipalList aRemoveList ) throws PortalException;

	/**
	 * aDupRemoveFlag is an int; its values are defined by implementations.
	 */
	void fireRoleMembershipEvent( IThingID aUserID, IURI aRoleURI,  IDirPrincipalList aAddList, IDirPrincipalList aRemoveList, int aDupRemoveFlag ) throws PortalException;

	void fireGroupMembershipEvent( IThingID aUserID, IURI aGroupURI, IDirPrincipalList aAddList, IDirPrincipalList aRemoveList ) throws PortalException;

	void fireGroupMembershipEvent( IThingID aUserID, IURI aGroupURI,  IDirPrincipalList aAddList, IDirPrincipalList aRemoveList, int aDupRemoveFlag ) throws PortalException;

	/**
	 * This method will update the dn and fqn attribute Properties of all principals under a node
	 * (the new dn node after a move operation).
	 * This assumes the move operation has been completed on the JCR and under this event some extra stuff is to be 
	 * done in Portal DB in order to reflect the new changed dn on all descendants(if any).
	 * 
	 * @param oldDn
	 * @param newDn
	 * @param aMoveOperation
	 * @throws PortalException
	 */
	void fireDNUpdationEventEvent(String oldDn, String newDn, boolean aMoveOperation) throws PortalException;
}
