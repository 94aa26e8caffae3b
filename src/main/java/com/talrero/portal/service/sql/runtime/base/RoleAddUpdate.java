/*
 * Creates or updates a role group keyed by its DN and returns its thing id in a one-element array.
 * Everything runs in one transaction. An existing TBLGROUP row gets its email updated, while a
 * missing one gets a new thing, a group row and a user-group link. In both cases the English
 * display name is written last.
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

public class RoleAddUpdate extends BaseStoredProcedure {

	public String getName() {
		return "spRoleAddUpdate";
	}

	public Object[] executeQuery( ISqlWorker sqlWorker, Object[] arrayObject, int[] types )
		throws SQLException, ServerBusyException, DeadlockException {
		String displayName = (String)arrayObject[0];
		String dn = (String)arrayObject[1];
		Number criteriaID = (Number)arrayObject[2];
		String email   = (String)arrayObject[3];

		Integer thingID = null;
		sqlWorker.beginTran();
		try {
			ResultSet rs = sqlWorker.executeQuery( "SELECT IDTHING FROM TBLGROUP WHERE DN = ?",
				new Object[]{dn}, null );
			if( rs.next() ){
				thingID = new Integer( rs.getInt( 1 ) );
				sqlWorker.executeUpdate( "UPDATE TBLGROUP SET EMAIL = ? WHERE IDTHING = ?",
					new Object[]{email, thingID}, null );
			} else {
				 // The type id comes from the role type in the default meta context, so the new
				 // thing is created with that type's default xtype.
				 IMetaContext mc = ( PortalSystem.getComponentProvider( IMetaManager.class,
					"meta" ) ).getDefaultContext();
				int typeID = mc.getTypeService().getTypeFromName( "role" ).getDefaultXType();
				// The single output slot is requested as JDBC type 4, which java.sql.Types defines
				// as INTEGER; this matches the Integer cast below.
				Object[] rout = sqlWorker.executeQueryProcOut( "spThingNew",
					new Object[]{new Integer( typeID ), null, criteriaID, Boolean.FALSE},
					new int[]{4} );
				thingID = (Integer)rout[0];
				sqlWorker.executeUpdate(
					"INSERT INTO TBLGROUP (IDTHING, DN, EMAIL) VALUES (?, ?, ?)",
					new Object[] {thingID, dn, email}, null );
				sqlWorker.executeUpdate(
					"INSERT INTO TBLREL_USER_GROUP (IDTHINGUSER, IDTHINGGROUP) VALUES (?, 4)",
					new Object[] {thingID}, null );
			}
			sqlWorker.executeUpdateProc( "spAddUpdateThingName",
				new Object[]{thingID, displayName, null, "en"} );
			sqlWorker.commitTran();
		} catch( Exception ex ) {
			// Rolling back before handing the exception to throwException undoes any thing, group,
			// link or name rows already written.
			sqlWorker.rollbackTran();
			throwException( ex );
		}
		return new Object[]{thingID};
	}
}
