/*
 * Writes task fields to T_TASK from a map of property names to values, translating each name to
 * its column through fieldMap. The SQL text and the parameter array are built in a single pass
 * over the map, so placeholder i always pairs with value i. The result is the row count of the
 * UPDATE or of the fallback INSERT.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task add or update info to task. 
 * The given fields are updated on an existing task; if no task row exists,
 * a new one is inserted. On update, a changed status is also written to
 * the task_inbox records.
 */
public class TaskAddUpdate extends BaseStoredProcedure {
	/**
	 * Instance logger, used only to report a failed insert.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Shared by all instances and filled once in the static block. Keys are the names expected in
	 * the changes map; values are the T_TASK columns. STATUS is resolved through getDBFieldName.
	 */
	static Map<String,String> fieldMap = new HashMap<String,String>();
	static
	{
	    fieldMap.put( "taskDefinitionID", "TASK_DEFINITION_ID" );
		fieldMap.put( "status",  getDBFieldName("STATUS") );
		fieldMap.put( "priority", "PRIORITY" );
		fieldMap.put( "createdBy", "CREATED_BY" );
		fieldMap.put( "createdDate", "CREATED_DATE" );
		fieldMap.put( "lastUpdatedBy", "LAST_UPDATED_BY" );
		fieldMap.put( "lastUpdatedDate", "LAST_UPDATED_DATE" );
		fieldMap.put( "taskName", "TASK_NAME" );
		fieldMap.put( "taskDescription", "TASK_DESCRIPTION" );
		fieldMap.put( "expireDate", "EXPIRE_DATE" );
		fieldMap.put( "versionNumber", "VERSION_NUMBER" );
		fieldMap.put( "acceptedByList", "ACCEPTED_BY" );
		fieldMap.put( "lastAcceptedBy", "LAST_ACCEPTED_BY" );
		fieldMap.put( "lastAcceptedDate", "LAST_ACCEPTED_DATE" );
		fieldMap.put( "assignedToList", "ASSIGNED_TO" );
		fieldMap.put( "delegatedToList", "DELEGATED_TO" );
		fieldMap.put( "delegatedFromList", "DELEGATED_FROM" );
		fieldMap.put( "processedRulesList", "PROCESSED_RULES" );
		fieldMap.put( "pendingUpdates", "PENDING_UPDATES" );
		fieldMap.put( "processInstanceID", "PRT_PROCESS_INSTANCE_ID" );
		fieldMap.put( "rootProcessInstanceID", "PRT_ROOT_PROCESS_INSTANCE_ID" );
		fieldMap.put( "processModelID", "PRT_PROCESS_MODEL_ID" );
		fieldMap.put( "processModelVersion", "PRT_PROCESS_MODEL_VERSION" );
		fieldMap.put( "stepID", "PRT_STEP_ID" );
		fieldMap.put( "processIteration", "PRT_PROCESS_ITERATION" );
		fieldMap.put( "stepIteration", "PRT_STEP_ITERATION" );
		fieldMap.put( "auditContext", "PRT_AUDIT_CONTEXT" );
		fieldMap.put( "customTaskID", "CUSTOM_TASK_ID" );
		fieldMap.put( "attributes", "ATTRIBUTES" );
		fieldMap.put( "errorCode", "ERROR_CODE" );
		fieldMap.put( "errorMessage", "ERROR_MESSAGE" );
		fieldMap.put( "parentTaskID", "PARENT_TASK_ID" );
		
		fieldMap.put( "collabProcessID", "COLLAB_PROCESS_ID" ); 
		fieldMap.put( "collabStepID", "COLLAB_STEP_ID" );
		fieldMap.put( "callbackData", "CALLBACKDATA" );
		fieldMap.put( "contributedByList", "CONTRIBUTED_BY" );
		fieldMap.put( "childTaskCount", "CHILD_TASK_COUNT" );
		fieldMap.put( "isMandatory", "IS_MANDATORY" );
		fieldMap.put( "taskScheduleDate", "TASK_SCHEDULE_DATE" );
		
		fieldMap.put( "isVotable", "IS_VOTABLE" );
        fieldMap.put( "taskVotingTable", "TASK_VOTING_TABLE" ); 
	}
    
	public String getName() {
		return "spTaskAddUpdate";
	}
	
	public int executeUpdate(ISqlWorker pWorker, Object pIn[]) throws SQLException, ServerBusyException, DeadlockException
	{
		@SuppressWarnings("unchecked")
        Map<String,Object> changes = (Map<String,Object>)pIn[0];// The fields to update.
		// An empty map returns Integer.MIN_VALUE without touching the database, which keeps it
		// distinct from a zero row count.
		if ( changes.size() == 0 )
			return Integer.MIN_VALUE;// Nothing to update!
		Integer taskID = (Integer)pIn[1];
		//
		// First, let's try to update an already existent task
		//
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_TASK SET ");
		Iterator<Map.Entry<String,Object>> it = changes.entrySet().iterator();
		// params holds one value per change in the map's iteration order, with taskID in the last
		// slot for the WHERE clause. For {priority=3, taskName=x} the SQL becomes UPDATE T_TASK
		// SET PRIORITY = ?, TASK_NAME = ? WHERE TASK_ID = ? with params [3, x, taskID], in
		// whatever order the map yields its entries.
		Object[] params = new Object[ changes.size()+1 ];
		params[ changes.size() ] = taskID;
		int i = 0;
		while( it.hasNext() )
		{
			Map.Entry<String,Object> entry = it.next();
			String fieldName = fieldMap.get(entry.getKey());
			params[i++] = entry.getValue();
			sql.append(fieldName).append(" = ?");
			if (it.hasNext())
				sql.append(", ");
		}
		sql.append(" WHERE TASK_ID = ?");
		int updated = pWorker.executeUpdate(sql.toString(), params, null);
		// Zero updated rows means no task has this TASK_ID, so the row is inserted instead.
		if ( updated == 0 )
		{
			//
			// Inserting new task, then
			//
			params = new Object[ changes.size()+1 ];
			params[ changes.size() ] = taskID;
			sql = new StringBuffer();
			sql.append("INSERT INTO T_TASK (TASK_ID,");
			it = changes.entrySet().iterator();
			// For the insert, the task id moves to slot 0 and the change values fill slots 1
			// onward. For {priority=3} this gives INSERT INTO T_TASK (TASK_ID,PRIORITY) VALUES
			// (?,?) with params [taskID, 3].
			params[0] = taskID;
            i = 1;
			StringBuffer paramsSection = new StringBuffer(64);
			paramsSection.append("?,");
			while( it.hasNext() )
			{
				Map.Entry<String,Object> entry = it.next();
				String fieldName = fieldMap.get(entry.getKey());
				params[i++] = entry.getValue();
				sql.append(fieldName);
				paramsSection.append("?");
				if (it.hasNext())
				{
					sql.append(", ");
					paramsSection.append(", ");
				}
			}
			sql.append(") VALUES (").append(paramsSection.toString()).append(")");
			try
            {
                updated = pWorker.executeUpdate(sql.toString(), params, null);
            }
            catch (SQLException x)
            {
                // On failure, the SQL and each bound parameter are logged before the same
                // exception is rethrown.
                logger.warn("TaskAddUpdate Exception: "+sql.toString());
                StringBuffer sb = new StringBuffer();
                sb.append("TaskAddUpdate params: ");
                int n = 0;
                while (n < params.length)
                {
                    sb.append(" param #" + n +" " + params[n++] + ", ");
                }
                logger.warn(sb.toString());
                throw x;
            }
		}else
		{
			// Only after an update, a status change is copied to every T_TASK_INBOX row of the
			// task. The value must be an Integer, and this statement's row count is not added to
			// the result.
			if (changes.containsKey("status"))
			{
				int status = ((Integer)changes.get("status")).intValue();
				pWorker.executeUpdate(
                    "UPDATE T_TASK_INBOX SET STATUS = ? WHERE TASK_ID = ?",
					new Object[]{new Integer(status), taskID}, null);
			}
		}
		return updated;
	}
	
}
