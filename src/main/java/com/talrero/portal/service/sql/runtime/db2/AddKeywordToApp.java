/*
 * Supplies the DB2 keyword-to-task insert, which adds the pair only when it is not already stored.
 */
package com.talrero.portal.service.sql.runtime.db2;

public class AddKeywordToApp extends com.talrero.portal.service.sql.runtime.base.AddKeywordToApp
{
	/**
	 * Takes four binds: the keyword and task ids, then both again for the NOT EXISTS check.
	 */
	private static final String CONDITIONAL_INSERT_DB2 = "INSERT INTO TBLSOCIALTASKKEYWORDS (KEYWORD_ID, TASK_ID) " +
	 		"SELECT ?,? FROM sysibm.sysdummy1 " +
	 		" WHERE NOT EXISTS (SELECT 1 FROM TBLSOCIALTASKKEYWORDS WHERE KEYWORD_ID=? AND TASK_ID=?)";

	public AddKeywordToApp() {
		// $protect start
		    // $protect end
	    }
	    
	public String getInsertStatement() {
		// $protect start
        return CONDITIONAL_INSERT_DB2;
        // $protect end
	}


}
