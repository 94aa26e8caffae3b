/*
 * Saves one subscription as an upsert inside a transaction. It first updates the TBLSUBSCRIPTION
 * row keyed by the subscription thing id and, if no row changed, inserts one with OPERATION fixed
 * at -1. Any exception rolls the transaction back and is handed to throwException; otherwise the
 * transaction is committed and the affected row count is returned.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SubSave extends BaseStoredProcedure implements IStoredProcedure {

	public int executeUpdate(ISqlWorker pWorker, Object[] pIn)
			throws SQLException, ServerBusyException, DeadlockException {

		Integer idThing = (Integer) pIn[ 0 ];
		Number status = (Number) pIn[ 1 ];
		Number idTypeSubscriber = (Number)pIn[ 2 ];
		Number idThingSubscriber = (Number)pIn[ 3 ];
		Number idTargetProp = (Number)pIn[ 4 ];
		Number idXTypeSource = (Number)pIn[ 5 ];
		Number idTypeSource = (Number)pIn[ 6 ];
		Number idThingSource = (Number)pIn[ 7 ];
		Number delivery = (Number)pIn[ 8 ];
		Boolean recursive = (Boolean)pIn[9];

		// The update and the insert run in one transaction, so the existence check and the insert
		// are committed together.
		pWorker.beginTran();
		int iRet = 0;
		try {
			iRet = pWorker.executeUpdate("UPDATE " 
					+ "TBLSUBSCRIPTION " 
					+ " SET " 
					+ getFieldName("STATUS")+" = ?," 
					+ "IDTYPESUBSCRIBER  = ?, " 
					+ "IDTHINGSUBSCRIBER = ?," 
					+ "IDTARGETPROP = ?, " 
					+ "IDTHINGXTYPESOURCE = ?," 
					+ "IDTYPESOURCE = ?, " 
					+ "IDTHINGSOURCE = ?, " 
					+ "DELIVERY = ?, " 
					+ getFieldName("RECURSIVE") + " = ? " 
					+ "WHERE IDTHINGSUBSCRIPTION = ?",
					new Object[] { status, 
					        idTypeSubscriber, 
					        idThingSubscriber, 
					        idTargetProp, 
					        idXTypeSource, 
					        idTypeSource, idThingSource,
							delivery, 
							recursive, 
							idThing }, 
					null);

			// A zero count means no row has this IDTHINGSUBSCRIPTION. The insert binds the same
			// values, but here IDTARGETPROP sits after the source ids and idThing comes first
			// instead of last.
			if (iRet == 0)
				iRet = pWorker.executeUpdate("INSERT INTO TBLSUBSCRIPTION " +
						"(IDTHINGSUBSCRIPTION,   " + getFieldName("STATUS") + ", " 
						+ "IDTYPESUBSCRIBER,  " 
						+ "IDTHINGSUBSCRIBER, " 
						+ "IDTHINGXTYPESOURCE, " 
						+ "IDTYPESOURCE, " 
						+ "IDTHINGSOURCE, " 
						+ " IDTARGETPROP, OPERATION, " 
						+ "DELIVERY, " 
						+ getFieldName("RECURSIVE") + ") " 
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, -1, ?, ?)", 
						new Object[] { idThing, 
							status,
					        idTypeSubscriber, 
					        idThingSubscriber, 
					        idXTypeSource,
					        idTypeSource,
							idThingSource,
							idTargetProp,
							delivery,
							recursive}, null	);
		}catch (Exception x) 
		{
			pWorker.rollbackTran();
			throwException(x);
		}
		pWorker.commitTran();
		return iRet;
	}

	public String getName() {
		return "spSub_save";
	}

	public String getPackageName() {
		return null;
	}

}
