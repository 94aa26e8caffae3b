/*
 * Removes the keyword mappings of one task from TBLSOCIALTASKKEYWORDS, choosing one of three
 * deletes by the shape of params[0]. A non-empty list whose first element is an Integer is treated
 * as keyword ids. Any other non-empty list is treated as keyword texts, resolved through
 * TBLSOCIALKEYWORDS with KEYWORD_TYPE 1. A missing or empty list deletes every mapping of the
 * task. Each delete runs as its own statement, and no transaction is begun here.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;
import java.util.List;

public class DeleteKeywordFromApp extends BaseStoredProcedure {

	private final static String DELETE_MAPPING_ID = "DELETE FROM TBLSOCIALTASKKEYWORDS WHERE TASK_ID = ? and KEYWORD_ID = ?";
	/**
	 * If the subquery matches no keyword, nothing is deleted; if it matches more than one, the =
	 * comparison raises an SQL error.
	 */
	private final static String DELETE_MAPPING_KEY = "DELETE FROM TBLSOCIALTASKKEYWORDS WHERE TASK_ID = ? and KEYWORD_ID = (SELECT KEYWORD_ID FROM TBLSOCIALKEYWORDS WHERE KEYWORD=? AND KEYWORD_TYPE=1)";
	private final static String DELETE_MAPPING_APP = "DELETE FROM TBLSOCIALTASKKEYWORDS WHERE TASK_ID = ?";
	
	public String getName() {
		return "spDeleteKeywordFromApp";
	}

	public String getPackageName() {
		return null;
	}
	
	public int executeUpdate(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException {

		// With fewer than two params nothing runs, yet 1 is still returned.
		if (params.length >= 2){
			// [0] keywordList, [1] AppId
			
			List<Object> keywordList = null;
			if (params[0] instanceof List){
				// A non-List value in params[0] leaves keywordList null, which falls through to
				// deleting all mappings for the task.
				keywordList=(List<Object>)params[0];
			}
			Integer appId = (Integer)params[1];
			try{	
				if (keywordList != null && keywordList.size()>0){
					Object o = keywordList.get(0);
					// Only the first element is checked; the later elements are bound as they are,
					// whatever their type.
					if (o instanceof Integer){
						deleteById(worker,keywordList, appId);
					}else {
						deleteByKey(worker,keywordList,appId);
					}
				}else {
					deleteByApp(worker,appId);
				}
			}catch(Exception e) {
				// On failure this calls rollbackTran and hands the exception to throwException.
				worker.rollbackTran();
				throwException(e);
			}
		}
		// Returns 1 whatever the number of deleted rows.
		return 1;
	}
	
	
	
	private void deleteById(ISqlWorker worker,  List<Object> keyids, Integer appId) throws ServerBusyException, DeadlockException, SQLException{
		for (Object id : keyids){
			
			// Binds the task first, then the keyword, matching the placeholder order in
			// DELETE_MAPPING_ID.
			worker.executeUpdate(DELETE_MAPPING_ID, new Object[]{appId,id}, null);
		}
	}
	
	
	private void deleteByKey(ISqlWorker worker,  List<Object> keys, Integer appId) throws ServerBusyException, DeadlockException, SQLException{
		
		for (Object keyname : keys){
			
			worker.executeUpdate(DELETE_MAPPING_KEY, new Object[]{appId, keyname}, null);
		}
	}
	
	
	private void deleteByApp(ISqlWorker worker, Integer appId) throws ServerBusyException, DeadlockException, SQLException{
			worker.executeUpdate(DELETE_MAPPING_APP, new Object[]{appId}, null);
	}
		
}
