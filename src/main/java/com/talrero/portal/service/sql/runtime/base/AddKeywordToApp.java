/*
 * Links a list of keyword ids to one task in TBLSOCIALTASKKEYWORDS inside a transaction. Each
 * insert is guarded by NOT EXISTS, so pairs already stored, or repeated in the list, are skipped
 * rather than added twice.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;
import java.util.List;

public class AddKeywordToApp extends BaseStoredProcedure {

	private static String INSERT_MAPPING = "INSERT INTO TBLSOCIALTASKKEYWORDS (KEYWORD_ID, TASK_ID) "
			+ "SELECT ?,?  WHERE NOT EXISTS (SELECT 1 FROM TBLSOCIALTASKKEYWORDS WHERE KEYWORD_ID=? AND TASK_ID=?);";
	@Override
	public String getName() {
		return "spAddKeywordToApp";
	}

	@Override
	public String getPackageName() {

		return null;
	}
	
	/**
	 * A subclass can override this to supply another statement, which must still take the four
	 * parameters id, task, id, task.
	 */
	public String getInsertStatement(){
		return INSERT_MAPPING;
	}

	@Override
	public int executeUpdate(ISqlWorker sqlWorker, Object[] args)
			throws SQLException, ServerBusyException, DeadlockException {
		List<Integer> keywordIds = (List<Integer>) args[0];
		Integer taskId = (Integer) args[1];
		
		try {
			sqlWorker.beginTran();
			for (Integer id : keywordIds) {
				sqlWorker.executeUpdate(getInsertStatement(), new Object[] { id, taskId, id, taskId },
						null);
			}
			sqlWorker.commitTran();
		} catch (Exception e) {
			sqlWorker.rollbackTran();
			throwException(e);
		}

		return 1;
	}
	
	

}
