package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

/**
 * Sets the page (workspace) info of thing args[0]: its template id args[1] (may be null) and the
 * processed flag args[2] (1 or 0), inserting the row when none exists. Returns the rows written.
 */
public class PageInfoAddUpdate extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spPageInfoAddUpdate";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] args)
    throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        // A null template id is passed as ISqlWorker.INTEGER_NULL rather than a bare null.
        Object idTemplate = args[1] == null ? ISqlWorker.INTEGER_NULL : args[1];
        // args[2] must be an Integer, not a Boolean, or the cast fails.
        Integer isProcessed = (Integer) args[2];
        int updated = worker.executeUpdate(
                "UPDATE TBLPAGE SET IDTHINGTEMPLATE = ?, ISPROCESSED = ? WHERE IDTHING = ?",
                new Object[] { idTemplate, isProcessed, idThing }, null);
        // A count of zero means the thing has no TBLPAGE row yet. The insert's count then becomes
        // the result.
        if (updated == 0) {
            updated = worker.executeUpdate(
                    "INSERT INTO TBLPAGE (IDTHING, IDTHINGTEMPLATE, ISPROCESSED) VALUES (?, ?, ?)",
                    new Object[] { idThing, idTemplate, isProcessed }, null);
        }
        return updated;
    }

}
