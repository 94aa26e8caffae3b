/*
 * Lists the active, undeleted things at the other end of TBLREL_THING links, optionally limited to
 * one relation id. A positive FROM id selects links leaving that thing; otherwise the TO id
 * selects links arriving at it.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RelatedThing extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spRelatedThing";
	}

	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery( ISqlWorker sqlWorker, Object[] arrayObject ) throws java.sql.SQLException , ServerBusyException , DeadlockException {
		Integer thingFrom = (Integer) arrayObject[0];
		Integer thingTo = (Integer) arrayObject[1];
		Integer thingRel = (Integer) arrayObject[2];
		// A null or non-positive FROM id falls through to the else branch, so the TO id is used
		// instead.
		if( thingFrom != null && thingFrom.intValue() > 0 ) {
			// The relation filter takes three parameters. When thingRel is null the flag is true
			// and the first test passes; a value below 1, such as 0, passes the second test; any
			// other value, such as 5, must equal IDTHINGREL.
			return sqlWorker.executeQuery( "SELECT T.IDTHINGXTYPE, TBLREL_THING.IDTHINGTO, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED"
										   + " FROM  TBLTHING T INNER JOIN TBLREL_THING ON T.IDTHING = TBLREL_THING.IDTHINGTO"
										   + " WHERE (TBLREL_THING.IDTHINGFROM = ?) AND (? = 1 OR ? < 1 OR TBLREL_THING.IDTHINGREL = ?)"
										   + " AND T.ISINACTIVE=0 AND T.ISDELETED=0",
									new Object[] {thingFrom, new Boolean(thingRel == null), thingRel,thingRel}, null );
		} else {
			return sqlWorker.executeQuery( "SELECT T.IDTHINGXTYPE, T.IDTHING, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED"
										   + " FROM  TBLTHING T INNER JOIN  TBLREL_THING ON T.IDTHING = TBLREL_THING.IDTHINGFROM"
										   + " WHERE (TBLREL_THING.IDTHINGTO = ?) AND (? = 1 OR ? < 1 OR TBLREL_THING.IDTHINGREL = ?) AND T.ISINACTIVE=0 AND T.ISDELETED=0",
			                        new Object[] {thingTo, new Boolean(thingRel == null), thingRel, thingRel}, null );
		}
	}
}
