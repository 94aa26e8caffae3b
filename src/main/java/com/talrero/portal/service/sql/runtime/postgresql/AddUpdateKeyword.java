/*
 * Upserts one row of TBLSOCIALKEYWORDS. It first updates the row with the given keyword id, and
 * only when no row matched does it insert a new row carrying that id. Both statements use one
 * timestamp taken from the JVM clock.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class AddUpdateKeyword extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spAddUpdateKeyword";
    }

    @Override
    public String getPackageName() {
        return null;
    }
	
    @Override
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        String sKeyword = (String) args[0];
        // args[1] arrives as a String and is parsed here, so non-numeric or null text throws
        // NumberFormatException before any SQL runs.
        Integer nKeyType = Integer.valueOf((String) args[1]);
        Integer nKeywordId = (Integer) args[2];
        // This is in epoch milliseconds, and the insert writes the same value to both CREATED_DATE
        // and LAST_UPDATED_DATE.
        Long currentTimeMillis = System.currentTimeMillis();
        int res = worker.executeUpdate("UPDATE TBLSOCIALKEYWORDS " +
                                               "SET KEYWORD     = ?, " +
                                               "    KEYWORD_TYPE = ?, " +
                                               "    LAST_UPDATED_DATE = ? " +
                                               "WHERE KEYWORD_ID    = ?", 
                new Object[] {sKeyword, nKeyType, currentTimeMillis, nKeywordId}, 
                null);
        // A count of zero means no row had this KEYWORD_ID, so the insert runs. The value returned
        // is the count of whichever statement ran last.
        if (res == 0) {
            res = worker.executeUpdate("INSERT INTO TBLSOCIALKEYWORDS (KEYWORD_ID,KEYWORD , KEYWORD_TYPE, CREATED_DATE, LAST_UPDATED_DATE) VALUES (?, ?, ?, ?,?)", 
                    new Object[] {nKeywordId, sKeyword, nKeyType, currentTimeMillis, currentTimeMillis}, 
                    null);
        }
        return res;
    }
}
