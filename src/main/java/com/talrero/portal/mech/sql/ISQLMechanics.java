/*
 * Declares query access to a data source named by alias. canAccessDataSource answers with a
 * boolean, while checkAccessDataSource may throw PortalAccessException. executeQuery takes the
 * query with an array of parameter objects and an array of types, and returns a JDBC ResultSet.
 */
package com.talrero.portal.mech.sql;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.sql.ResultSet;

public interface ISQLMechanics extends IMechanics {

	public boolean canAccessDataSource(String alias, IThingID user) throws PortalException;

	public void checkAccessDataSource(String alias, IThingID user) throws PortalException,
			PortalAccessException;

	public ResultSet executeQuery(String alias, String escapedQuery, Object[] objects, Object[] types)
			throws PortalException;
}
