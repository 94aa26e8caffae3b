/*
 * Counts the rows that TaskAllAttachments pages through, using the same two-branch union over
 * TBLREL_CONTAINER but with no row range, so the result set holds a single count row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskAllAttachmentsCount extends BPMTaskProcedure {

    public String getName() {
        return "spTaskAllAttachmentsCount";
    }

    public String getPackageName() { return null; }

    /**
     * Both placeholders take the container id. This union selects IDTHINGITEM alone, while
     * TaskAllAttachments also selects CONTAINER, so an item reached from two containers counts
     * once here but appears as two rows there. The ROW_NUMBER column plays no part in the count.
     */
    private static final String QUERY = "SELECT count(*) FROM (SELECT IDTHINGITEM ,ROW_NUMBER() OVER (ORDER BY IDTHINGITEM DESC) AS ROWNUMBER FROM (SELECT T.IDTHINGITEM FROM TBLREL_CONTAINER T , TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T2.IDTHINGCONTAINER IN (?) AND T1.IDTHINGXTYPEITEM != 33 AND  T.IDTHINGCONTAINER = T1.IDTHINGITEM AND T.ISDELETEDITEM=0 UNION SELECT T1.IDTHINGITEM from TBLREL_CONTAINER T1,TBLREL_CONTAINER T2 WHERE T1.IDTHINGCONTAINER = T2.IDTHINGITEM AND T2.IDTHINGCONTAINER IN (?) AND T1.IDTHINGXTYPEITEM = 33 AND T1.ISDELETEDITEM=0) INNERQUERY ) MAINQUERY ";

    /**
     * Executes the query using the query string
     *
     * @param worker
     * @param args
     * @throws java.sql.SQLException
     * @throws com.talrero.portal.service.sql.ServerBusyException
     * @throws com.talrero.portal.service.sql.DeadlockException
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {

        return executeWithIntParams(worker, QUERY, args);
    }
}
