/*
 * Creates one TBLTHING row for an xtype and, when a parent is given, links it under that parent
 * and copies the parent's ACLs. All of this happens in one transaction on the worker. The xtype's
 * IDTYPE is read first, outside the transaction. The new id comes from one of three places: the
 * next free id below 1000, an id the caller supplies, or the generated identity. Any failure after
 * beginTran rolls back every write made so far and is passed to throwException. The id is returned
 * in a one-element array.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingNewPar extends BaseStoredProcedure implements
		IStoredProcedure
{

	public String getName()
	{
		return "spThingNewPar";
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
	 * The args are the xtype id, the owner id (may be null), a numeric timestamp used for both
	 * CREATED and MODIFIED, the parent thing id (may be null), the relation type id, the protected
	 * flag, and an optional explicit thing id.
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

		Integer idThingParent = (Integer) args[3];

		Integer idTypeRel = (Integer) args[4];

		Boolean isProtected = (Boolean) args[5];

		// Optional explicit thingID, used when not protected
		Integer thingID = null;
		// The seventh element is read only when present, so six-element calls still work. It is
		// ignored when the protected flag is true, because that branch is tested first.
		if (args.length > 6)
		{
			thingID = (Integer) args[6];
		}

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
					// For example, if the highest id below 1000 is 999, MAX+1 gives 1000 and the
					// call fails instead of inserting.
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
				else if (thingID != null)
				{
					// The caller's id goes straight into IDTHING, so no generated identity is read
					// on this path.
					worker
							.executeUpdate(
									"INSERT INTO TBLTHING (IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE) "
											+ " VALUES (?, ?, ?, ?, ?, ?)",
									new Object[]
									{ thingID, idThingType, idThingOwner,
											dateTime, dateTime, idThingXtype },
									null);

					// This id is both the returned value and the child id passed to
					// spRelContainerInsert and spAclCopy.
					idThingOut = thingID.intValue();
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

				// Do relations
				if (idThingParent != null)
				{
					// Create containment relation
					worker.executeUpdateProc(
							"spRelContainerInsert", new Object[]
							{ idThingParent, new Integer(idThingOut),
									idTypeRel });

					// Copy parent ACLs
					worker.executeUpdateProc("spAclCopy", new Object[]
					{ idThingParent, new Integer(idThingOut) });

				}

				// Commit tran
				worker.commitTran();
			}
			catch (Exception e)
			{
				// The relation insert and the ACL copy run on the same worker after beginTran, so
				// a failure in either also undoes the thing insert.
				worker.rollbackTran();
				throwException(e);
			}
			return new Object[]
			{ new Integer(idThingOut) };

		}
		throw new SQLException("Unknown XType: " + idThingXtype);
	}
}
