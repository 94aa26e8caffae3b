package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.stream.Collectors;

public class TaskListFromInboxes extends BPMTaskProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskListFromInboxes"; }
    /** Runs the stored procedure. The params is an array of Integers */

    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
             ServerBusyException, DeadlockException {
        // one placeholder per source id
        String placeHolders = Collections.nCopies(args.length, "?")
                                         .stream()
                                         .collect(Collectors.joining(","));
        // {0} is replaced by one placeholder per arg, so three source ids give "?,?,?".
        return worker.executeQuery("SELECT TASK_ID, SOURCE_ID, TYPE, REFERENCE_ID FROM T_TASK_INBOX WHERE SOURCE_ID IN ({0}) ORDER BY TASK_ID",
                                   args, new String[] { placeHolders });
    }
}
