/*
 * Upserts a TBLSOCIALKEYWORDS row keyed by KEYWORD_ID. executeUpdate first tries an UPDATE and
 * inserts a new row only when the update matched nothing. It returns the affected row count from
 * whichever statement ran last.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class AddUpdateKeyword extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spAddUpdateKeyword"; }

    public String getPackageName(){return null;}

    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {

        // Arguments are positional: keyword and keyword type as Strings, then the id as an
        // Integer. A shorter array or a wrong type fails here with an exception before any SQL
        // runs.
        String keyword = (String) args[0];
        String keywordType = (String) args[1];
        Integer keywordId = (Integer) args[2];
        // One timestamp in epoch milliseconds feeds both statements, so a freshly inserted row
        // gets CREATED_DATE equal to LAST_UPDATED_DATE.
        Long currentTimeMillis = System.currentTimeMillis();
        
            int rows = worker.executeUpdate("UPDATE TBLSOCIALKEYWORDS " +
                    "SET KEYWORD     = ?, " +
                    "    KEYWORD_TYPE = ?, " +
                    "    LAST_UPDATED_DATE = ? " +
                    "WHERE KEYWORD_ID    = ?",
                new Object[] {
                    keyword,
                    keywordType,
                    currentTimeMillis,
                    keywordId
                }, null);

            // A zero count means no row has this id, so the insert supplies the caller's id
            // itself. If the update touched one row, that 1 is returned and no insert happens.
            if (rows == 0) {
                rows = worker.executeUpdate("INSERT INTO TBLSOCIALKEYWORDS (KEYWORD_ID,KEYWORD , KEYWORD_TYPE, CREATED_DATE, LAST_UPDATED_DATE) " +
                        "VALUES (?, ?, ?, ?,?)",
                    new Object[] {
                        keywordId,
                        keyword,
                        keywordType,
                        currentTimeMillis,
                        currentTimeMillis
                    }, null);
            }

            return rows;
    }
}
