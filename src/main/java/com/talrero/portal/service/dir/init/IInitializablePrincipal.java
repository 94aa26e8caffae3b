/*
 * Describes a directory principal during initialization: its directory URI, name, email and UUID,
 * its memberships and roles listed per dir ID, flags for new groups and new roles, and an
 * assignable thing ID.
 */
package com.talrero.portal.service.dir.init;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;

public interface IInitializablePrincipal {

	IURI getDirectoryURI() throws PortalException;

	String getName() throws PortalException;

	String getEmail() throws PortalException;

	String getUUID() throws PortalException;

	IListView<IDirPrincipal> retrieveMemberships(final IThingID dirId) throws PortalException;

	boolean hasMemberships() throws PortalException;

	boolean hasNewGroups();

	void setHasNewGroups(boolean bta);

	IListView<IDirPrincipal> retrieveRoles(final IThingID dirId) throws PortalException;

	boolean hasRoles() throws PortalException;

	boolean hasNewRoles();

	void setHasNewRoles(boolean bta);

	IThingID getThingID();

	/**
	 * The thing ID can be both read and set, unlike the name, email and UUID, which are read only.
	 */
	void setThingID(IThingID id);

}
