/*
 * Removes one user's link to the role with the given DN, and keeps the role record itself.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class UserRoleDelete extends BaseStoredProcedure implements
		IStoredProcedure {
	@Override
	public String getName() {
		return "spUserRoleDelete";
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] objects)
			throws SQLException, ServerBusyException, DeadlockException {
		Integer idThingUser = (Integer) objects[0];
		String dn = (String) objects[1];

		// The DN is resolved through TBLGROUP, where roles are stored; the number of link rows
		// deleted is returned, 0 when the user lacked the role or the DN is unknown.
		int updated = worker
				.executeUpdate(
						"DELETE FROM TBLREL_USER_ROLE WHERE IDTHINGROLE IN (SELECT R.IDTHING FROM TBLGROUP R WHERE  R.DN  = ?) AND IDTHINGUSER = ?",
						new Object[] { dn, idThingUser }, null);
		return updated;

	}

}
