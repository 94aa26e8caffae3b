/*
 * Selects keywords from TBLSOCIALKEYWORDS with a WHERE part built at run time from whichever of up
 * to three filters are set, then runs it through the worker. Each clause text and its bound value
 * are added together, so the n-th placeholder always matches the n-th entry of validArgs.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class GetKeyword  extends BaseStoredProcedure implements IStoredProcedure {
    
    public String getName() {
        return "spGetKeyword";
    }

    public String getPackageName() {
        return null;
    }
    
    /**
     * Selects records from table TBLSOCIALKEYWORDS, filtered by keyword type (args[0]),
     * keyword name (optional args[1]) and keyword id (optional args[2]).
     * Empty or missing filters are skipped; if none is set, all records are selected.
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
    throws java.sql.SQLException, ServerBusyException, DeadlockException {
        String keywordType = (String) args[0];
        String keywordName = "";
        Integer keywordId = null;
        // The trailing arguments are optional: a one-element args array leaves the name empty and
        // the id null, so both of those filters are skipped.
        if (args.length > 1) {
            keywordName = (String) args[1];
        }
        if (args.length > 2) {
            keywordId = (Integer) args[2];
        }
        
        List <Object> validArgs =  new ArrayList<Object>();
        StringBuffer sb = new StringBuffer(200);
        sb.append("SELECT KEYWORD_ID, KEYWORD, KEYWORD_TYPE FROM TBLSOCIALKEYWORDS ");
        // Three slots suffice because there are only three filters; countParameters is both the
        // next free slot and the number of placeholders written.
        String[] whereClauses = new String[3];
        int countParameters = 0;
        if(!StringTools.isEmpty(keywordType)) {
            whereClauses[countParameters++] = " KEYWORD_TYPE = ? ";
            validArgs.add(keywordType);
        }
        if(!StringTools.isEmpty(keywordName)) {
            whereClauses[countParameters++] = " UPPER(KEYWORD) = ? ";
            validArgs.add(keywordName);
        }
        if(keywordId != null) {
            whereClauses[countParameters++] = " KEYWORD_ID = ? ";
            validArgs.add(keywordId);
        }
        // WHERE is written once before the first clause, and AND only between clauses; for
        // example, type and id set give WHERE KEYWORD_TYPE = ? AND KEYWORD_ID = ?.
        boolean addOnce = true;
        for (int i = 0; i < countParameters; i++) {
            if(addOnce) {
                sb.append(" WHERE ");
                addOnce = false;
            }
            sb.append(" "+ whereClauses[i] +" ");
            if(i < countParameters - 1) {
                sb.append(" AND ");
            }
        }
        ResultSet rs;
        // With no filters there are no placeholders, so the one-argument query call is used
        // instead of the parameterised one.
        if(countParameters == 0) {
            rs = worker.executeQuery(sb.toString());
        } else {
            Object [] validArgsArray = validArgs.toArray();
            rs = worker.executeQuery(sb.toString(),validArgsArray, null);
        }
        return rs;
    }

}
