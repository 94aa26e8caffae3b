/*
 * Lists the distinct subscription things, by type and id, for one subscriber, optionally limited
 * by ownership.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubSbrSublist extends BaseStoredProcedure implements
		IStoredProcedure {

	public String getName() {
		return "spSub_SbrSub_list";
	}

	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery(ISqlWorker pWorker, Object[] pIn)
			throws SQLException, ServerBusyException, DeadlockException {

		Integer idThing = (Integer) pIn[ 0 ];
		// The owner check is read only when exactly two inputs are given; any other length
		// defaults it to 0, which selects the unrestricted query.
		Integer checkOwner = ( pIn.length == 2) ? (Integer) pIn[ 1 ] : new Integer( 0 );
		// A nonzero value keeps only things with no owner or owned by the subscriber itself, so
		// idThing is bound twice: once for the owner test and once for IDTHINGSUBSCRIBER.
		if ( checkOwner.intValue() == 0 )
		{
			return pWorker.executeQuery("SELECT DISTINCT " 
					+ "T.IDTHINGXTYPE, " 
					+ "T.IDTHING " 
					+ "FROM "
					+ "TBLSUBSCRIPTION S INNER JOIN " 
					+ "TBLTHING T ON S.IDTHINGSUBSCRIPTION = T.IDTHING " 
					+ "WHERE  IDTHINGSUBSCRIBER = ?",
					new Object[] { idThing }, null);
		}else
			return pWorker.executeQuery("SELECT DISTINCT " 
					+ "T.IDTHINGXTYPE, " 
					+ "T.IDTHING " 
					+ "FROM "
					+ "TBLSUBSCRIPTION S INNER JOIN " 
					+ "TBLTHING T ON S.IDTHINGSUBSCRIPTION = T.IDTHING " 
					+ " AND (T.IDTHINGOWNER IS NULL OR T.IDTHINGOWNER = ?) " 
					+ "WHERE  IDTHINGSUBSCRIBER = ?",
					new Object[] { idThing, idThing }, null);

	}
}
