package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

/**
 * A user, group or role as seen by a directory service: its type, names, DN and the URIs and thing
 * IDs that tie it to its directory service and to the portal.
 */
public interface IDirPrincipal extends IView
{
	/**
	 * 0 for users, 1 for groups and 2 for roles.
	 */
	public int getType() throws PortalException;

	public String getName() throws PortalException;

	public String getEmail() throws PortalException;

	public String getDN() throws PortalException;

	/**
	 * The URI of the principal inside its directory service ("/directory/<service>/<type>/<dn>").
	 */
	public IURI getDirectoryURI() throws PortalException;

	/**
	 * The portal thing ID of the principal, or null when it has none yet.
	 */
	public IThingID getDirectoryPrincipalID() throws PortalException;

	public IThingID getDirectoryServiceThingID() throws PortalException;

	public String getDirectoryServiceName() throws PortalException;

	/**
	 * A principal is initialized once the portal holds a thing for it.
	 */
	default public boolean isInitialized() throws PortalException
	{
		// Only the principal ID decides. A PortalException from it propagates rather than reading
		// as false.
		return getDirectoryPrincipalID() != null;
	}

	/**
	 * A principal whose directory service cannot be found or is disabled counts as disabled.
	 */
	default public boolean isDirectoryServiceEnabled()
	{
		// Only PortalException is caught and read as disabled; other exceptions propagate.
		try
		{
			IDirSystem dirSystem = com.talrero.portal.system.PortalSystem.getComponentProvider(IDirSystem.class);
			IDirService service = dirSystem.getDirectoryServiceFromThingID(getDirectoryServiceThingID());
			// Both checks are needed: a null service counts as disabled, and a found service must
			// also report itself enabled.
			return service != null && service.isEnabled();
		}
		catch (PortalException e)
		{
			return false;
		}
	}
}
