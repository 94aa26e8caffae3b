/*
 * Builds a keyword lookup on TBLSOCIALKEYWORDS whose WHERE clause holds only the filters that were
 * supplied: type, keyword text and id. Each clause and its bind value are collected in the same
 * order and then joined with AND. With no filters the query lists every keyword.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GetKeyword extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetKeyword";
    }

    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException,
            DeadlockException {
        String sKeywordType = (String) args[0];
        String sKeyword = "";
        Integer nKeywordId = null;
        // The trailing arguments are optional; when absent, the keyword stays empty and the id
        // stays null, so those filters are dropped.
        if (args.length > 1) {
            sKeyword = (String) args[1];
        }
        if (args.length > 2) {
            nKeywordId = (Integer) args[2];
        }

        ResultSet	rs				= null;
        Object[]	validArgsArray 	= null;
        List<Object>	validArgs 	= new ArrayList<Object>();
        StringBuffer 		sb 		= new StringBuffer(200);
        sb.append("SELECT KEYWORD_ID, KEYWORD, KEYWORD_TYPE FROM TBLSOCIALKEYWORDS ");    
        String[] whereClauses = new String[3];
        int countParameters = 0;
        if (!StringTools.isEmpty(sKeywordType)) {
            whereClauses[countParameters++] = " KEYWORD_TYPE = ? ";
            // The type arrives as a String and is bound as an Integer, so non-numeric text throws
            // NumberFormatException.
            validArgs.add(Integer.valueOf(sKeywordType));
        }

        if (!StringTools.isEmpty(sKeyword)) {
            // Only the column is upper-cased, so the caller must pass upper-case text: 'Java'
            // never matches, while 'JAVA' does.
            whereClauses[countParameters++] = " UPPER(KEYWORD) = ? ";
            validArgs.add(sKeyword);
        }

        if (nKeywordId !=null) {
            whereClauses[countParameters++] = " KEYWORD_ID = ? ";
            validArgs.add(nKeywordId);
        }

        boolean addOnce = true;
        for (int i = 0; i < countParameters; i++) {
            if (addOnce) {
                sb.append(" WHERE ");
                addOnce = false;
            }
            // Example: with a type and an id supplied, the SQL ends in WHERE KEYWORD_TYPE = ? AND
            // KEYWORD_ID = ? and the bind values are [type, id].
            sb.append(" ").append(whereClauses[i]).append(" ");
            if (i < countParameters - 1) {
                sb.append(" AND ");
            }
        }
		// With no filters, the overload without parameters is used.
		if (countParameters == 0) {
			rs = worker.executeQuery(sb.toString());
		} else {
			validArgsArray = validArgs.toArray();
			rs = worker.executeQuery(sb.toString(), validArgsArray, null);
		}
        
        return rs;
    }
}
