/*
 * Links a user to a role named by DN in one transaction, and creates the role first when it is
 * missing. Roles are stored in TBLGROUP like groups and differ only by their xtype, taken from the
 * "role" type's default, and by the TBLREL_USER_ROLE link table. The arguments are user id, DN,
 * name, date stamp and email, in that order.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class UserRoleAdd extends BaseStoredProcedure {
	@Override
	public String getName() {
		return "spUserRoleAdd";
	}

	public int executeUpdate(ISqlWorker worker, Object[] objects)
			throws SQLException, ServerBusyException, DeadlockException {
		Integer idThingUser = (Integer) objects[0];
		String dn = (String) objects[1];
		String name = (String) objects[2];
		Number dateStamp = (Number) objects[3];
		String email = (String) objects[4];

		worker.beginTran();

		try {
			Integer idThingRole = null;
			ResultSet rs = worker.executeQuery(
					"SELECT IDTHING FROM TBLGROUP WHERE DN = ?",
					new Object[] { dn }, null);

			if (rs.next())
				idThingRole = new Integer(rs.getInt(1));

			if (idThingRole == null) {
				IMetaContext mc = (PortalSystem
						.getComponentProvider(IMetaManager.class, "meta"))
						.getDefaultContext();
				int xtypeID = mc.getTypeService().getTypeFromName("role")
						.getDefaultXType();

				Object[] rout = worker.executeQueryProcOut("spThingNew",
						new Object[] { xtypeID, null, dateStamp, Boolean.FALSE },
						new int[] { Types.INTEGER });
				idThingRole = (Integer) rout[0];

				worker.executeUpdate(
						"INSERT INTO TBLGROUP (IDTHING, DN, EMAIL) VALUES (?,?,?)",
						new Object[] { idThingRole, dn, email }, null);

				worker.executeUpdateProc("spAddUpdateThingName", new Object[] {
						idThingRole, name, null, "en" });
			}

			// There is no duplicate handling here: an existing link makes this insert fail, which
			// rolls back the whole transaction, including any role created above, and rethrows
			// through throwException.
			worker.executeUpdate(
					"INSERT INTO TBLREL_USER_ROLE (IDTHINGUSER, IDTHINGROLE) VALUES (?,?)",
					new Object[] { idThingUser, idThingRole }, null);
			worker.commitTran();
		} catch (Exception e) {
			worker.rollbackTran();
			throwException(e);
		}

		// Every call that commits returns 1.
		return 1;
	}
}
