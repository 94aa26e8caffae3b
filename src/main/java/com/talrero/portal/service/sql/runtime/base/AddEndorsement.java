/*
 * Records one endorsement of a user on a keyword. It adds one to the stored count, or, when
 * nothing was updated, inserts a row with count 1 and the endorser.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

public class AddEndorsement extends BaseStoredProcedure
{
    public AddEndorsement()
    {
    }

    @Override
    public String getName()
    {
        return "spAddEndorsement";
    }

    @Override
    public String getPackageName()
    {
        return null;
    }

    @Override
    public int executeUpdate(ISqlWorker sqlWorker, Object[] arguments) throws java.sql.SQLException, ServerBusyException, DeadlockException
    {
        String userID = (String) arguments[0];
        Integer keywordID = (Integer) arguments[1];
        String endorseBy = (String) arguments[2];
        int endorse_count = 1;
        // The update matches on user and keyword only; ENDORSED_BY is not part of the filter and
        // is written only by the insert.
        int updated = sqlWorker.executeUpdate("UPDATE TBLSOCIALENDORSEMENTS SET "
                + "ENDORSE_COUNT = ENDORSE_COUNT+1 WHERE USER_ID = ? AND KEYWORD_ID = ?",  new Object[] { userID, keywordID }, null);
        if (updated == 0)
        {
            sqlWorker.executeUpdate("INSERT INTO TBLSOCIALENDORSEMENTS"
                    + " (USER_ID, KEYWORD_ID, ENDORSED_BY, ENDORSE_COUNT)" + " VALUES (?,?,?,?)",  new Object[] { userID, keywordID, endorseBy, endorse_count  }, null);
        }
        // Returns the update's row count, so a caller sees 0 when a new row was inserted and the
        // number of incremented rows otherwise.
        return updated;
    }
}
