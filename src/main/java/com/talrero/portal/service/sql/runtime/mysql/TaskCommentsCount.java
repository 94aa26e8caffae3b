/*
 * Counts the TBLREL_CONTAINER rows that sit two containment levels below the container ids bound
 * to the single IN (?) placeholder, leaving out rows of item type 33. The count is the one column
 * of the one result row. executeQuery passes the caller's arguments unchanged to the inherited
 * executeWithIntParams.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BPMTaskProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskCommentsCount extends BPMTaskProcedure
{
	private static final String QUERY = "SELECT COUNT(*)  FROM (SELECT T1.IDTHINGITEM,T2.IDTHINGCONTAINER as CONTAINER FROM "+
	    	"TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND "+
	    	"T1.IDTHINGXTYPEITEM !=33 AND T2.IDTHINGCONTAINER IN (?) ORDER BY T1.IDTHINGITEM DESC ) MAINQUERY ";
    
    @Override
	public String getName(){
		return "spTaskCommentsCount";	
	}
    
    @Override
	public String getPackageName()
	{
		return null;
	}
    
    @Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] args)  throws SQLException,ServerBusyException,DeadlockException
	{
		return executeWithIntParams(worker,QUERY,args);
	}

}
