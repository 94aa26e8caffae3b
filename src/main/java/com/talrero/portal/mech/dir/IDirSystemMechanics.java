/*
 * Declares directory-wide lookups. The fixed principals (admin user, admin role, Everyone group
 * and Guest user) are each available as an ID or as a full object. Principals can be looked up by
 * ID, DN, URI or alias, and users can be authenticated. It also lists roles, directory services,
 * role providers, service types and attribute providers.
 */
package com.talrero.portal.mech.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

public interface IDirSystemMechanics extends IViewableMechanics
{
	IThingID getAdminUserID() throws PortalException;

	IDirUser getAdminUser() throws PortalException;

	IThingID getEveryoneGroupID() throws PortalException;

	IDirGroup getEveryoneGroup() throws PortalException;

	/** Get the Guest user's ID. */
	IThingID getGuestUserID() throws PortalException;

	/** Get the Guest user. */
	IDirUser getGuestUser() throws PortalException;

	IThingID getAdminRoleID() throws PortalException;

	IDirRole getAdminRole() throws PortalException;

	boolean hasAdminRole( IDirPrincipal principal ) throws PortalException;

	/**
	 * The types int is passed alongside the ID string to restrict which kinds of principal may
	 * match.
	 */
	IDirPrincipal lookupPrincipalByID( String principalID, int types ) throws PortalException;

	IDirPrincipal lookupPrincipalByDN( String principalID, int types ) throws PortalException;

	IDirPrincipal lookupPrincipalByURI( IURI principalID ) throws PortalException;

	IDirPrincipal lookupPrincipalByAlias( String aliasID ) throws PortalException;

	IThingID lookupPrincipalThingIDByAlias( String aliasID ) throws PortalException;

	IDirUser authenticateUser( String username, String password ) throws PortalException, AuthenticationException;

	/**
	 * The default does no authentication and always returns null, so the extra one-time code has
	 * an effect only where an implementation overrides this form; unlike the two-argument form it
	 * declares no AuthenticationException.
	 */
	default IDirUser authenticateUser( String username, String password,String otp ) throws  PortalException{
		return null;
	}

	IThingIDList listRoles() throws PortalException;

	IThingIDList listDirectoryServices( IThingID aCallerID ) throws PortalException;

	IThingIDList listRoleProviders( IThingID aCallerID ) throws PortalException;

	IThingIDList listDirectoryServiceTypes() throws PortalException;

	IThingIDList listPrincipalAttributeProviders( int principalType ) throws PortalException;
}
