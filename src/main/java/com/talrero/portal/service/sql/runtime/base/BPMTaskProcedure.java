package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the task procedures that run plain SQL over task containers. Their parameters are IDs
 * and row numbers that callers pass as Integers or as numeric Strings; a String may also hold a
 * comma-separated list of IDs for an "IN (?)" placeholder.
 */
public abstract class BPMTaskProcedure extends BaseStoredProcedure
{
    /**
     * Replaces every String parameter that holds a single number by its Integer value, in place.
     */
    protected void convertStringParams(Object[] params)
    {
        if (params == null)
            return;
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof String) {
                String value = ((String)params[i]).trim();
                // A String containing a comma is an ID list for an "IN (?)" mark. It stays a
                // String so executeWithIntParams can expand it.
                if (value.indexOf(',') == -1) {
                    try {
                        // The trimmed value is stored, so " 42 " becomes 42. Non-numeric text
                        // stays as given, untrimmed.
                        params[i] = Integer.valueOf(value);
                    } catch (NumberFormatException e) {
                        // not a number: left as given
                    }
                }
            }
        }
    }

    /**
     * Runs the query with all parameters bound as integers. The parameters match the '?' marks of
     * the query in order; a comma-separated String expands its mark into one mark per value.
     */
    protected ResultSet executeWithIntParams(ISqlWorker worker, String query, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException
    {
        StringBuilder sql = new StringBuilder(query.length() + 16);
        List<Object> params = new ArrayList<Object>();
        int arg = 0;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            // Every '?' is counted, including one inside a quoted literal. Marks beyond the last
            // argument, or all marks when args is null, are copied as plain text.
            if (c != '?' || args == null || arg >= args.length) {
                sql.append(c);
                continue;
            }
            Object value = args[arg++];
            if (value instanceof String) {
                // Example: "3,5, 8" turns one mark into "?,?,?" bound to 3, 5 and 8. An empty
                // string or "3,,5" throws in toInteger.
                String[] parts = ((String)value).split(",");
                for (int p = 0; p < parts.length; p++) {
                    if (p > 0)
                        sql.append(',');
                    sql.append('?');
                    params.add(toInteger(parts[p]));
                }
            } else {
                sql.append('?');
                // Numbers are narrowed with intValue, so 2.7 binds as 2. Null and other types are
                // bound unchanged.
                params.add(value instanceof Number ? Integer.valueOf(((Number)value).intValue()) : value);
            }
        }
        return worker.execute(sql.toString(), params.toArray(), null);
    }

    private static Integer toInteger(String value) throws SQLException
    {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Not an integer parameter: \"" + value + "\"");
        }
    }
}
