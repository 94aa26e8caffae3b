package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This Class implements the BaseStoredProcedure class for stored procedure 
 * "spThingNewPar".
 * 
 */
public class ThingNewPar extends BaseStoredProcedure implements IStoredProcedure {

	/**
	 * Implementation for method getName.
	 * 
	 * @see IStoredProcedure.getName
	 */
	public String getName() {
		return "spThingNewPar";
	}

	/**
	 * Implementation for method getPackageName.
	 * 
	 * @see IStoredProcedure.getPackageName
	 */
	public String getPackageName() {
		return null;
	}

	/**
	 * Implementation for method executeQuery.
	 * 
	 * @param worker to work on
	 * @param args Arguments of the procedure
	 * @param outArgTypes Types of the OUT arguments of the procedure
	 * @return Object[] Id of the new thing
	 * @throws SQLException, ServerBusyException, DeadlockException
	 * @see IStoredProcedure.executeQuery
	 */
	public Object[] executeQuery(final ISqlWorker worker, final Object[] args, final int[] outArgTypes) 
	throws SQLException, ServerBusyException, DeadlockException {

		// 0 IdThingXtype 
		// 1 IdThingUser 
		// 2 Created dateTime
		// 3 IdThingParent
		// 4 IdRelType 
		// 5 IsProtected 
		// 6 IdThingProvided
	
		Integer idThingXtype = (Integer) args[0];
		Integer idThingOwner = (Integer) args[1];
		final Number dateTime = (Number) args[2];
		Integer idThingParent = (Integer) args[3];
		Integer idTypeRel = (Integer) args[4];
		Boolean isProtected = (Boolean) args[5];
		Integer thingID = null;
		// The provided thing id is optional; callers may pass only six arguments.
		if (args.length > 6) {
		    thingID = (Integer) args[6];
		}

		int idThingOut = 0; 
		
		// get type of thingxtype
		ResultSet rs = worker.executeQuery("SELECT IDTYPE FROM TBLXTYPE WHERE IDTHING = ?", 
				                new Object[] { idThingXtype },
				                null);
		if (rs.next()) {
			final Integer idThingType = new Integer(rs.getInt(1));
			
            worker.beginTran();

            try {
    			// Protected things take the next id below 1000. Auto-unboxing means a null
    			// isProtected throws here.
    			if(isProtected) {
    				// retrieve max thing id being < 1000
    				rs = worker.executeQuery("SELECT MAX(IDTHING)+1 FROM TBLTHING" +
							 " WHERE IDTHING < 1000");
    				// MAX over an empty range gives NULL, which getInt reads as 0, so the first
    				// protected id would be 0.
    				rs.next();
    				idThingOut = rs.getInt(1);
					// With protected ids 1..998 in use the next id is 999; once 999 exists the
					// next id would be 1000, which is rejected.
					if(idThingOut < 1000)
					{
						// create new thing with restricted IDThing
						worker.executeUpdate("SET IDENTITY_INSERT TBLTHING ON");
						try {
						worker.executeUpdate("INSERT INTO TBLTHING " +
								   "(IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE) " +
								   " VALUES (?, ?, ?, ?, ?, ?)",
								   new Object[] { new Integer(idThingOut),
												  idThingType,
												  idThingOwner,
												  dateTime,
												  dateTime,
												  idThingXtype },
								   null);
						} finally {
							worker.executeUpdate("SET IDENTITY_INSERT TBLTHING OFF");
						}
					}
					else
					{
						throw new SQLException("Out of protected thingID space");
					}
				} 
                else if (thingID != null) { 
                    // An explicit id on an identity column needs IDENTITY_INSERT enabled. The
                    // finally block switches it back off even if the insert fails, because it is a
                    // per-session setting.
                    worker.executeUpdate("SET IDENTITY_INSERT TBLTHING ON");
                    try {  
                        // create new thing 
                        worker.executeUpdate("INSERT INTO TBLTHING " +
                            "(IDTHING, IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE) " +
                            " VALUES (?, ?, ?, ?, ?, ?)",
                            new Object[] { thingID,
                                    idThingType,
                                    idThingOwner,
                                    dateTime,
                                    dateTime,
                                    idThingXtype },
                            null);
                    } finally { 
                        worker.executeUpdate("SET IDENTITY_INSERT TBLTHING OFF");
                    }
                    idThingOut = thingID.intValue(); 
                }
                else {
					// create new thing
					worker.executeUpdate("INSERT INTO TBLTHING " +
							   "(IDTYPE, IDTHINGOWNER, CREATED, MODIFIED, IDTHINGXTYPE) " +
							   " VALUES (?, ?, ?, ?, ?)",
							   new Object[] { idThingType,
											  idThingOwner,
											  dateTime,
											  dateTime,
											  idThingXtype },
							   null,
							   true);
					// The identity value is read right after the insert flagged by the trailing
					// true argument, on the same worker.
					idThingOut = worker.getLastInsertedIdentity();
				}
				
				// add rel container
				if (idThingParent != null) {
					// create relation with previous container
					worker.executeUpdateProc("spRelContainerInsert",
											new Object[] { idThingParent,
														   new Integer(idThingOut),
														   idTypeRel } );
					// copy ACLs if present
					worker.executeUpdateProc("spAclCopy",
        							new Object[] { idThingParent, new Integer(idThingOut) });
				}
				
                worker.commitTran();
            } catch (Exception e) {
            	worker.rollbackTran();
				throwException(e);
			}
		} else {
			// An unknown xtype fails before any transaction is opened.
			throw new SQLException("Unknown XType: " + idThingXtype);
		}

		return new Object[] { new Integer(idThingOut) };
	}
}
