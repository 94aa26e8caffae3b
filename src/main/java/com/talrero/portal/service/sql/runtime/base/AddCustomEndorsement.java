/*
 * Adds a given amount to the endorsement count a user has on a keyword from one endorser. When no
 * row matches the user, keyword and endorser, it creates one with that amount.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class AddCustomEndorsement extends BaseStoredProcedure
{
    
    @Override
    public String getName()
    {
        return "spAddCustomEndorsement";
    }

    @Override
    public String getPackageName()
    {
        return null;
    }

    
    @Override
    public int executeUpdate(ISqlWorker sqlWorker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
    {
        String userId = (String)args[0];
        Integer keywordId = (Integer)args[1];
        String endorsedBy = (String)args[2];
        // args[3] must be a Double, because the cast unboxes it; an Integer or null here throws
        // instead of converting.
        double count = (double)args[3];
        int updated = sqlWorker.executeUpdate("UPDATE TBLSOCIALENDORSEMENTS SET "
                + "ENDORSE_COUNT = ENDORSE_COUNT + ? "
                + " WHERE USER_ID = ? AND KEYWORD_ID = ? AND ENDORSED_BY = ?", new Object[] { count, userId, keywordId, endorsedBy }, null);
        // Zero updated rows means no matching row yet, so the amount becomes the starting count.
        if (updated == 0)
        {
            sqlWorker.executeUpdate("INSERT INTO TBLSOCIALENDORSEMENTS"
                    + " (USER_ID, KEYWORD_ID, ENDORSED_BY, ENDORSE_COUNT)" + " VALUES (?,?,?,?)", new Object[] { userId, keywordId, endorsedBy, count }, null);
        } 
        
        
        
        // Returns 1 on both paths.
        return 1;
    }

}
