/*
 * Returns one page of items found under a container in TBLREL_CONTAINER. It combines type 33 items
 * two levels below the container with items three levels below whose parent has any other type,
 * skipping rows marked deleted. The query runs through executeWithIntParams, which is inherited
 * from BPMTaskProcedure.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskAllAttachments extends BPMTaskProcedure {

    public String getName() {
        return "spTaskAllAttachments";
    }

    public String getPackageName() { return null; }

    /**
     * Placeholders bind in this order: the container id, the same id again for the second union
     * branch, then the inclusive lower and upper row numbers. Rows are numbered by descending
     * IDTHINGITEM, so bounds 1 and 10 keep the ten highest ids.
     */
    private static final String QUERY = "SELECT IDTHINGITEM,CONTAINER FROM (SELECT IDTHINGITEM , CONTAINER, ROW_NUMBER() OVER (ORDER BY IDTHINGITEM DESC) AS ROWNUMBER FROM (SELECT T.IDTHINGITEM,  T2.IDTHINGCONTAINER as CONTAINER FROM TBLREL_CONTAINER T , TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T2.IDTHINGCONTAINER IN (?) AND T1.IDTHINGXTYPEITEM != 33 AND  T.IDTHINGCONTAINER = T1.IDTHINGITEM AND T.ISDELETEDITEM=0 UNION SELECT T1.IDTHINGITEM ,  T2.IDTHINGCONTAINER as CONTAINER from TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T2.IDTHINGCONTAINER IN (?) AND T1.IDTHINGXTYPEITEM = 33 AND T1.ISDELETEDITEM=0) INNERQUERY ) MAINQUERY WHERE ROWNUMBER BETWEEN ? AND ?";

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
        return executeWithIntParams(worker, QUERY, args);
    }
}
