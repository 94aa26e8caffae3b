/*
 * Finds the IDTHINGPOLICY assigned to the item whose id is in params[0], reading TBLPOLICY by
 * IDTHINGITEM.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Policy extends BaseStoredProcedure implements IStoredProcedure {
   @Override
public String getName() {
      return "spPolicy";
   }

@Override
public String getPackageName() {
      return null;
   }

@SuppressWarnings("resource")
@Override
public Object[] executeQuery(ISqlWorker context, Object[] params, int[] nullIfEmpty) throws SQLException, ServerBusyException,
         DeadlockException {
	
	Integer idThingItem = (Integer)params[0];
	final ResultSet resultSet = context.executeQuery("SELECT IDTHINGPOLICY FROM TBLPOLICY WHERE IDTHINGITEM = ?", new Object[] { idThingItem }, null);
	// When a row exists, getRecord turns it into the result array, with nullIfEmpty passed along.
	// An item with no policy row gives an array holding Integer 0 rather than null.
	return ( resultSet.next() ? getRecord(context,resultSet,nullIfEmpty) : new Object[]{new Integer(0)} );
	
   }
}
