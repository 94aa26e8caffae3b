/*
 * Creates or updates a user and returns its id in a one-element array. With no id, it creates a
 * thing through spThingNew using the model's default xtype for the type "user", adds a TBLUSER
 * row, and adds the user to group 4. With an id, it brings only the stored email in line with the
 * given one. Both paths then upsert the name through spAddUpdateThingName. All writes share one
 * transaction on the worker, and a duplicate TBLUSER insert falls back to the existing user found
 * by DN.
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
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAddUpdate extends BaseStoredProcedure {

	/**
	 * The logger is used only for the duplicate-user warning.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	public String getName()
	{
		return "spUserAddUpdate";
	}

	/**
	 * The args are the user id (null for a new user), name, email, a numeric timestamp, dn and
	 * uuid; outTypes is not read.
	 */
	public Object[] executeQuery(ISqlWorker worker, Object[] args,
			int[] outTypes) throws SQLException,
			ServerBusyException, DeadlockException
	{
		// Extract parms
		Integer userID = (Integer) args[0];
		String name = (String) args[1];
		String email = (String) args[2];
		Number dateStamp = (Number) args[3];
		String dn = (String) args[4];
		String uuid = (String) args[5];

		// A null name skips every read and write and returns args[0] unchanged.
		if (name != null)
		{
			// Open tran
			worker.beginTran();
			try
			{
				// No id given means new user
				if (userID == null)
				{
					// Get model defined default xtype for type "user"
					IMetaContext mc = (PortalSystem
							.getComponentProvider(IMetaManager.class, "meta"))
							.getDefaultContext();
					// The xtype comes from the meta model's default context, not from the
					// database.
					int xtypeID = mc.getTypeService().getTypeFromName("user")
							.getDefaultXType();

					// Create user thing
					Object[] rout = worker.executeQueryProcOut("spThingNew",
							new Object[]
							{ xtypeID, null, dateStamp, Boolean.FALSE },
							new int[]
							{ Types.INTEGER });
					// spThingNew is called with a null owner and the protected flag false, so this
					// is the generated identity returned by ThingNew.
					userID = (Integer) rout[0];

					try
					{
						// Insert tbluser details
						worker
								.executeUpdate(
										"INSERT INTO TBLUSER (IDTHING, DN, EMAIL, UUID) VALUES (?,?,?,?)",
										new Object[]
										{ userID, dn, email, uuid }, null);
					}
					catch (SQLIntegrityConstraintViolationException de)
					{
						// This is a very strange condition in which we should
						// have used the existing user resource for this user
						// instead we went ahead and created another one
						logger
								.warn("Duplicate initialization called for user: "
										+ name);
						// Rolling back here also removes the thing row just created by spThingNew.
						// The method then returns the id of the row whose DN matches, skipping the
						// group insert and the name upsert.
						worker.rollbackTran();
						// Pick out existing user
						ResultSet rs = worker.executeQuery(
								"SELECT IDTHING FROM TBLUSER WHERE DN = ?",
								new Object[]
								{ dn }, null);
						if (rs.next())
						{
							userID = new Integer(rs.getInt(1));
						}
						// This return bypasses the commit below, because the transaction was
						// already rolled back.
						return new Object[]
						{ userID };
					}

					// Add to general users group
					worker
							.executeUpdate(
									"INSERT INTO TBLREL_USER_GROUP (IDTHINGUSER, IDTHINGGROUP) VALUES (?,?)",
									new Object[]
									{ userID,
											new Integer(4) },
									null);
				}
				else
				{					
					// On the update path only EMAIL is compared and possibly rewritten; DN and
					// UUID are left as stored.
					ResultSet rss  = worker.executeQuery("SELECT EMAIL FROM TBLUSER WHERE IDTHING = ?",
							new Object[]
							{ userID }, null);
					String emailFromDB;
					try
					{
						rss.next();
						emailFromDB = rss.getString(1);
					}
					finally
					{
						rss.close();
					}
					
					// The comparison ignores case, so a stored value and a given value that differ
					// only in letter case count as equal and cause no write.
					if(emailFromDB !=null && email!= null && !emailFromDB.equalsIgnoreCase(email))
					{
						worker
						.executeUpdate(
								"UPDATE TBLUSER SET EMAIL = ? WHERE IDTHING = ?",
								new Object[]
								{ email, userID }, null);
					}
					else if((emailFromDB ==null && email!= null) || (emailFromDB !=null && email== null))
					{
						// This branch covers the case where exactly one side is null, so passing a
						// null email clears a stored one. When both are null, nothing is written.
						worker
						.executeUpdate(
								"UPDATE TBLUSER SET EMAIL = ? WHERE IDTHING = ?",
								new Object[]
								{ email, userID }, null);
					}
					
					
				}
				// Upsert name
				worker.executeUpdateProc(
						"spAddUpdateThingName",
						new Object[]
						{ userID, name, null, "en" });

				// Commit tran
				worker.commitTran();
			}
			catch (Exception e)
			{
				// Any failure, including one from spThingNew or the name upsert, undoes all writes
				// of this call.
				worker.rollbackTran();
				throwException(e);
			}
		}

		// Returns either the id supplied by the caller or the id created above.
		return new Object[]
		{ userID };
	}
}
