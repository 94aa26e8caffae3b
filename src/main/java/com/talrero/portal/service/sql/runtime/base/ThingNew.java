/*
 * Creates one TBLTHING row for a given xtype and returns its new id in a one-element array.
 * executeQuery first reads the xtype's IDTYPE from TBLXTYPE outside any transaction. It then opens
 * a transaction on the worker. Inside it, the code either picks the next free id below 1000 and
 * inserts it explicitly, or inserts without an id and reads back the generated identity. Any
 * failure inside the transaction is rolled back and handed to throwException; an unknown xtype
 * ends in an SQLException.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingNew extends BaseStoredProcedure implements IStoredProcedure
{

	public String getName()
	{
		return "spThingNew";
	}

	public String getPackageName()
	{
		return null;
	}

	protected String getInsertSQL()
	{
		return "INSERT INTO TBLTHING (IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE) "
				+ " VALUES (?, ?, ?, ?, ?)";
	}

	/**
	 * The args are, in order, the xtype id, the owner id (may be null), a numeric timestamp
	 * written to both CREATED and MODIFIED, and the protected flag; outTypes is not read.
	 */
	public Object[] executeQuery(ISqlWorker worker, Object[] args,
			int[] outTypes) throws java.sql.SQLException,
			ServerBusyException, DeadlockException
	{

		// Extract parms
		Integer idThingXtype = (Integer) args[0];

		// Let NULL be NULL
		Integer idThingOwner = (Integer) args[1];

		Number dateTime = (Number) args[2];

		Boolean isProtected = (Boolean) args[3];

		// Get xtype def
		ResultSet rs = worker.executeQuery(
				"SELECT IDTYPE FROM TBLXTYPE WHERE IDTHING = ?",
				new Object[]
				{ idThingXtype }, null);

		if (rs.next())
		{
			Integer idThingType = new Integer(rs.getInt(1));
			int idThingOut = 0;

			// Open tran
			worker.beginTran();
			try
			{
				if (isProtected.booleanValue())
				{
					// Get new protected thing id
					rs = worker
							.executeQuery("SELECT MAX(IDTHING)+1 FROM TBLTHING WHERE IDTHING < 1000");
					rs.next();
					idThingOut = rs.getInt(1);
					// MAX+1 over the ids below 1000 gives the next protected id: if the highest is
					// 998 the new id is 999, but if it is 999 the result is 1000 and the insert is
					// refused. With no rows below 1000, MAX yields NULL, which getInt reads as 0.
					if (idThingOut >= 1000)
					{
						// Out of protected ids!
						throw new SQLException("Out of protected thingID space");
					}

					// Create new protected thing
					worker
							.executeUpdate(
									"INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE) "
											+ " VALUES (?, ?, ?, ?, ?, ?)",
									new Object[]
									{ new Integer(idThingOut), idThingType,
											idThingOwner, dateTime, dateTime,
											idThingXtype }, null);

				}
				else
				{
					// Create non-protected thing
					worker.executeUpdate(getInsertSQL(), new Object[]
					{idThingType, idThingOwner, dateTime, dateTime,
							idThingXtype }, null, true);

					// Get "new" IDENTITY
					idThingOut = worker.getLastInsertedIdentity();
				}
				// Commit tran
				worker.commitTran();
			}
			catch (Exception e)
			{
				worker.rollbackTran();
				throwException(e);
			}
			// UserAddUpdate reads this element as the new user's id after calling spThingNew with
			// the protected flag set to false.
			return new Object[]
			{ new Integer(idThingOut) };

		}
		// Reached only when the xtype lookup finds no row, so nothing has been written yet.
		throw new SQLException("Unknown XType: " + idThingXtype);
	}
}
