/*
 * Changes a thing's xtype by writing the new xtype id to three tables in one transaction. The
 * thing row in TBLTHING is updated, along with the item side of its TBLREL_CONTAINER rows and the
 * source side of its TBLSUBSCRIPTION rows. This keeps the copied xtype columns in step with
 * TBLTHING.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ThingSetXType extends BaseStoredProcedure implements
		IStoredProcedure
{

	public String getName()
	{
		return "spThingSetXType";
	}

	public String getPackageName()
	{
		return null;
	}
	/**
	 * The args are the thing id and then the new xtype id. The method returns 1 whatever the row
	 * counts were, including when no row matched.
	 */
	public int executeUpdate(ISqlWorker worker, Object[] args)
			throws SQLException, ServerBusyException, DeadlockException
	{

		Integer idThing = (Integer) args[0];
		Integer idThingXType = (Integer) args[1];

		// Open tran
		worker.beginTran();
		try
		{
			// Set new xtype on thing
			worker.executeUpdate(
					"UPDATE TBLTHING SET IDTHINGXTYPE = ? WHERE IDTHING = ?",
					new Object[]
					{ idThingXType, idThing }, null);

			// Set xtype on relations
			worker
					.executeUpdate(
							"UPDATE TBLREL_CONTAINER SET IDTHINGXTYPEITEM = ? WHERE IDTHINGITEM = ?",
							new Object[]
							{ idThingXType, idThing }, null);

			//Set xtype on subscriptions
			worker
			.executeUpdate(
					"UPDATE TBLSUBSCRIPTION SET IDTHINGXTYPESOURCE = ? WHERE IDTHINGSOURCE = ?",
					new Object[]
					{ idThingXType, idThing }, null);

			worker.commitTran();
		}
		catch (Exception e)
		{
			// A failure in any of the three updates undoes the earlier ones before the exception
			// is passed on.
			worker.rollbackTran();
			throwException(e);
		}
		return 1;
	}
}
