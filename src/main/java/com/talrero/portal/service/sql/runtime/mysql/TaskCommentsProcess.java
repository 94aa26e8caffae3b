/*
 * Pages through the items held directly by the given containers, newest item id first, using MySQL
 * LIMIT offset, count. executeQuery rewrites the caller's 1-based start and end rows into those
 * two values, in place, before binding.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BPMTaskProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskCommentsProcess  extends BPMTaskProcedure
{
	private static final String QUERY = "SELECT CONTAINER, IDTHINGITEM  FROM "+
	       "(SELECT IDTHINGCONTAINER as CONTAINER,IDTHINGITEM FROM T" +
	       "BLREL_CONTAINER where IDTHINGCONTAINER IN (?) ORDER BY IDTHINGITEM DESC ) MAINQUERY"+ 
	       " LIMIT ? , ? ";
    
    @Override
	public String getName(){
		return "spTaskCommentsProcess";	
	}
    
    @Override
	public String getPackageName()
	{
		return null;
	}
    
	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException,
					DeadlockException
	{
		convertStringParams(args);
		// turn the 1-based row range into LIMIT offset, count
		int offset = ( (Integer) args[1] ).intValue() - 1;
		args[1] = offset;
		args[2] = ( (Integer) args[2] ).intValue() - offset;
		return executeWithIntParams(worker, QUERY, args);
	}

}
