/*
 * Declares a registry of data source connection info keyed by a String alias. Registration takes a
 * whole IConnectionInfo, while unregistering, updating and lookup go by alias.
 * fireConnectionManagerEvent reports a user's action on an alias as an event code plus a status
 * code, and declares no checked exception.
 */
package com.talrero.portal.mech.sql;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;

import java.util.List;

public interface IConnectionManagerMechanics extends IMechanics {

	public void registerDataSource(IConnectionInfo connectionInfo) throws PortalException;

	public void unregisterDataSource(String alias) throws PortalException;

	public void updateDataSource(String alias, IConnectionInfo connectionInfo) throws PortalException;

	public List<IConnectionInfo> listDataSources() throws PortalException;

	public IConnectionInfo getConnectionInfo(String alias) throws PortalException;

	public void fireConnectionManagerEvent(IThingID user, String alias, int eventCode, int statusCode);
}
