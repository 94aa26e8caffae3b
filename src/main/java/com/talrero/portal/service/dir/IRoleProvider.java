package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

/**
 * Decides which principals are members of the roles it provides.
 */
public interface IRoleProvider extends IComponent
{
	/**
	 * Whether the principal is a member of the given role, which is one of this provider's roles.
	 */
	public boolean isMemberOfRole(IURI principalURI, IDirRole dirRole) throws PortalException;

	/**
	 * True when members can be added to and removed from roles of this provider.
	 */
	public boolean supportsRoleModification() throws PortalException;

	/**
	 * The members of the role. DirPrincipalProvider matches these against a user's groups by their
	 * DN.
	 */
	public IDirPrincipalList getRoleMembership(IDirRole dirRole) throws PortalException;

	/**
	 * Adds the principal to the role when add is true, otherwise removes it. Only meaningful when
	 * supportsRoleModification is true.
	 */
	public void modifyRoleMembership(IURI principalURI, IDirRole dirRole, boolean add) throws PortalException;

	/**
	 * The thing holding this provider's data for the role (for example its member list).
	 */
	public IThingID getImplementationID(IDirRole dirRole) throws PortalException;

	public IPortletBean getPortletBean() throws PortalException;
}
