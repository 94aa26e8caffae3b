/*
 * Returns one page of items that sit two levels below a container in TBLREL_CONTAINER and whose
 * type is not 33. Each item is paired with that container id and fetched through the inherited
 * executeWithIntParams.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

 public class TaskComments extends BPMTaskProcedure {

    public String getName() {
        return "spTaskComments";
    }


    @Override
    public String getPackageName() { return null; }

 	/**
 	 * Placeholders bind as the container id, then the inclusive lower and upper row numbers taken
 	 * over descending IDTHINGITEM, so bounds 1 and 20 keep the twenty highest ids.
 	 */
 	private final static String QUERY = "SELECT CONTAINER, IDTHINGITEM  FROM (SELECT T1.IDTHINGITEM,T2.IDTHINGCONTAINER as CONTAINER, ROW_NUMBER() OVER (ORDER BY T1.IDTHINGITEM DESC) AS ROWNUMBER FROM TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T1.IDTHINGXTYPEITEM !=33 AND T2.IDTHINGCONTAINER IN (?) ) MAINQUERY WHERE ROWNUMBER BETWEEN ? AND ?";
    /**
     * Executes the query using the query string
     *
     * @param worker
     * @param args
     * @throws SQLException
     * @throws ServerBusyException
     * @throws DeadlockException
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {

        ResultSet rs = executeWithIntParams(worker, QUERY, args);

        return rs;
    }

}
