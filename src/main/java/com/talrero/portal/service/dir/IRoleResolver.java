package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;

/**
 * Computes the role membership of the principals it accepts, in place of asking every role
 * provider.
 */
public interface IRoleResolver
{
	/**
	 * When any resolver accepts a principal, DirPrincipalProvider skips the role providers and
	 * group-derived roles for it.
	 */
	public boolean canResolvePrincipal(IDirPrincipal principal) throws PortalException;

	public IDirPrincipalList getRoleMembership(IDirPrincipal principal) throws PortalException;
}
