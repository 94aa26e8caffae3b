/*
 * Declares the principal operations of one directory service: creating and deleting principals,
 * changing group membership and listing members and memberships, with principals addressed by
 * directory URI.
 */
package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.init.IInitializablePrincipal;
import com.talrero.portal.system.IURI;

import java.util.Map;

/**
 * Creates, deletes and authenticates the principals of one directory service, and resolves group
 * and role membership.
 */
public interface IDirPrincipalProvider extends IDirAuthenticatorEx
{
	/**
	 * The type follows IDirConstants: 0 for a user, 1 for a group and 2 for a role.
	 */
	public IDirPrincipal createPrincipal(int type, String uid, Map properties) throws PortalException;

	public void deletePrincipal(IURI principalURI) throws PortalException;

	public void addPrincipalToGroup(IURI principalURI, IURI groupURI) throws PortalException;

	public void removePrincipalFromGroup(IURI principalURI, IURI groupURI) throws PortalException;

	public IDirPrincipalList getMembers(IURI principalURI) throws PortalException;

	/**
	 * Like the other list results, the returned list keeps the errors met while building it in
	 * getExceptions, keyed by source.
	 */
	public IDirPrincipalList getGroupMembership(IURI principalURI) throws PortalException;

	public IDirPrincipalList getRoleMembership(IURI principalURI) throws PortalException;

	public IInitializablePrincipal initializePrincipal(IURI principalURI) throws PortalException;
}
