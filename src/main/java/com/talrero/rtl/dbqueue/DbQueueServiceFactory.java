/*
 * Creates a single DbQueueService on the first call and returns that same instance on every later
 * call.
 */
package com.talrero.rtl.dbqueue;

import com.talrero.rtl.dbqueue.impl.DbQueueService;

public class DbQueueServiceFactory {

	static private DbQueueService dbQueueService = null;

	static public IDbQueueService getDbQueueService() {
		if (dbQueueService == null) {
			dbQueueService = new DbQueueService();	
		}

		return dbQueueService;
	}
}
