/*
 * Deletes inbox rows that match a filter built from up to four Integer args. Each nonzero value
 * adds an equality test on the column at the same position in CLAUSE_FIELDS, and a zero leaves
 * that column unfiltered.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TaskInboxRemove extends BaseStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskInboxRemove"; }
    private static final String[] CLAUSE_FIELDS = new String[] {
        "SOURCE_ID", "TASK_ID", "TYPE", "REFERENCE_ID" };

    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
             ServerBusyException, DeadlockException {
        StringBuffer sb = new StringBuffer(200);
        sb.append("DELETE FROM T_TASK_INBOX WHERE ");
        int clauses = 0;
        List<Object> arguments = new ArrayList<Object> (args.length);
        // Example: args {5, 0, 2, 0} builds DELETE FROM T_TASK_INBOX WHERE SOURCE_ID = ? AND TYPE
        // = ? and binds [5, 2].
        for (int i = 0; i < args.length; i++) {
            if (((Integer) args[i]).intValue() != 0) {
                if (clauses > 0) {
                    sb.append(" AND ");
                }
                sb.append(CLAUSE_FIELDS[i]).append(" = ?");
                arguments.add(args[i]);
                clauses++;
            }
        }
        // Only the nonzero values are bound, in the same order as their placeholders.
        args = arguments.toArray();
        return worker.executeUpdate(sb.toString(), args, null);
    }

}
