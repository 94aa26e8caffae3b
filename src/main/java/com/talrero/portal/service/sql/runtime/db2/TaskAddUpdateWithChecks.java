/*
 * Checks a task change set before the inherited DB2 task write runs. args[0] is a map of field
 * names to new values. Only taskName and taskDescription are limited, both to 255 characters,
 * through a lookup map built once at class load and made read-only.
 */
package com.talrero.portal.service.sql.runtime.db2;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.TaskAddUpdate;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TaskAddUpdateWithChecks extends TaskAddUpdate {
    
    public static final int T_TASK_TASK_NAME_LENGTH_MAX_DB2 = 255;
    public static final int T_TASK_TASK_DESCRIPTION_LENGTH_MAX_DB2 = 255;
    
    private static final Map<String, Integer> maxLengthsPerField;
    static {
        Map<String, Integer> maxLengthsPerFieldTemp = new HashMap<>();
        maxLengthsPerFieldTemp.put ("taskName", T_TASK_TASK_NAME_LENGTH_MAX_DB2);
        maxLengthsPerFieldTemp.put ("taskDescription", T_TASK_TASK_DESCRIPTION_LENGTH_MAX_DB2);
        maxLengthsPerField = Collections.unmodifiableMap(maxLengthsPerFieldTemp);
    }

    @Override
    public int executeUpdate(ISqlWorker worker, Object[] args) 
            throws SQLException, ServerBusyException, DeadlockException {

        Map<?,?> changes = (Map<?,?>)args[0];

        // Keys missing from the limit map are skipped; a value under a limited key must be a
        // String or null, and null counts as length 0.
        for(Object key : changes.keySet()) {
            if (maxLengthsPerField.containsKey(key)) {
                String value = (String)changes.get(key);
                int length = value != null ? value.length() : 0;
                int maxLength = maxLengthsPerField.get(key);
                // A taskName of 300 characters throws with Max = 255 and actual = 300, and the
                // first oversized key met in the map's iteration stops the check.
                if ( length > maxLength ) {
                    throw new SQLException("(table T_TASK) Value of " + key + " is too large! " +
                            "Max = " + maxLength + ", " +
                            "actual = " + length  + ", " +
                            "Value = " + value);
                }
            }
        }

        return super.executeUpdate(worker, args);
    }

}
