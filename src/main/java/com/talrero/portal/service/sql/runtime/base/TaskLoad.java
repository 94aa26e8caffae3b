/*
 * Loads one task by TASK_ID from T_TASK and returns its row as a record from getRecord, or null
 * when no task has that id. The select list comes from TASK_FIELDS through getQueryString, and the
 * caller's types are passed to getRecord unchanged.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskLoad extends BaseStoredProcedure {
    /** The columns selected when loading a task. */
    public static String TASK_FIELDS =
"T.CREATED_DATE, T.LAST_UPDATED_DATE MODIFIED, T.TASK_ID TASK_THING_ID, " +
"      T.TASK_DEFINITION_ID," +
"T." + getDBFieldName("STATUS") + ", T.LAST_UPDATED_BY, T.LAST_UPDATED_DATE, T.EXPIRE_DATE, T.VERSION_NUMBER, T.PRIORITY," +
"      T.ACCEPTED_BY,  " +
"\t\tT.LAST_ACCEPTED_BY, T.LAST_ACCEPTED_DATE, T.ASSIGNED_TO, T.DELEGATED_TO,  " +
"\t\tT.DELEGATED_FROM," +
"      T.PROCESSED_RULES, T.PENDING_UPDATES, T.PRT_PROCESS_INSTANCE_ID,  " +
"\t\tT.PRT_PROCESS_MODEL_ID, T.PRT_PROCESS_MODEL_VERSION," +
"      T.PRT_STEP_ID,  " +
"\t\tT.PRT_PROCESS_ITERATION, T.PRT_STEP_ITERATION, T.PRT_AUDIT_CONTEXT,  " +
"\t\tT.CUSTOM_TASK_ID, T.ATTRIBUTES," +
"      T.ERROR_CODE, T.ERROR_MESSAGE, T.PARENT_TASK_ID, " +
"      T.COLLAB_PROCESS_ID, T.COLLAB_STEP_ID, T.TASK_ID," +
"      T.TASK_NAME, T.TASK_DESCRIPTION, '' IDLANG, 0 ID1, 0 ID2," +
"      0 ID3, 0 ID4, " +
"      T.TASK_ID THINGID, 57 THINGTYPE, 51 THINGXTYPE, 0 THINGVERSION, 0 ISTHINGACTIVE," +
"      0 ISTHINGDELETED, 0 ID5," +
"      0 OWNERXTYPE, T.CREATED_BY OWNERID, 0 OWNERVERSION," +
"      0 ISOWNERACTIVE, 0 ISOWNERDELETED," +
"      0 STYLEXTYPE, 0 STYLEID, T.CONTRIBUTED_BY, T.CHILD_TASK_COUNT, T.IS_MANDATORY, T.TASK_SCHEDULE_DATE, T.IS_VOTABLE, T.TASK_VOTING_TABLE, T.PRT_ROOT_PROCESS_INSTANCE_ID";
    
    @Override
    public String getName() { return "spTaskLoad"; }
    @Override
    public String getPackageName() { return null; }

    @Override
    public Object[] executeQuery(ISqlWorker worker, Object[] args,
                                int[] types) throws SQLException,
            ServerBusyException, DeadlockException {

        final String queryString = getQueryString();

        final ResultSet rs = worker.executeQuery(queryString, args, null);

        // Only the first row is read; an id with no matching task gives null instead of a record.
        if (!rs.next()) {
            return null;
        }

        return getRecord(worker, rs, types);
    }
	/**
	 * Method to return the String to be used when this stored procedure is executed.
	 *  
	 * @return returns the String to be used when this stored procedure is executed.
	 * 
	 */
	private String getQueryString() {

        // TASK_FIELDS is built once when the class loads, with getDBFieldName supplying the status
        // column. Some task columns appear more than once under different aliases, and fixed
        // literal columns such as the empty IDLANG and the zero ids are added to the row. The
        // order of this list is the column order of the row handed to getRecord.
        return "SELECT " + TASK_FIELDS + " FROM T_TASK T WHERE T.TASK_ID = ?";
	}
}
