/*
 * Lists the DNs of the roles a user holds, sorted by DN, by joining TBLREL_USER_ROLE to TBLGROUP.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserRoleList extends BaseStoredProcedure implements
		IStoredProcedure {

	@Override
	public String getName() {
		return "spUserRoleList";
	}

	@Override
	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery(ISqlWorker worker, Object[] objects)
			throws SQLException, ServerBusyException, DeadlockException {

		Integer idThingUser = (Integer) objects[0];

		// The result set is returned without being read or closed; a user without roles gives an
		// empty set.
		ResultSet rs = worker
				.executeQuery(
						"SELECT G.DN FROM TBLREL_USER_ROLE U INNER JOIN TBLGROUP G ON U.IDTHINGROLE = G.IDTHING WHERE U.IDTHINGUSER = ? ORDER BY G.DN",
						new Object[] { idThingUser }, null);

		return rs;
	}

}
