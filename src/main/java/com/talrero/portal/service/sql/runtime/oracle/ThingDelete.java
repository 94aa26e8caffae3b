/*
 * Marks an item and all its descendants under container relations as deleted. It gathers them into
 * TMP_CHILD with the same level-by-level walk as ThingDeactivate, then deletes their container
 * relation rows. It then sets their TBLTHING rows to deleted and not inactive, with the given
 * modified time. Nothing is archived, and every step after clearing TMP_CHILD shares one
 * transaction that is rolled back on failure.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * spThingDelete
 * Marks the item and its children as deleted and removes their container relations
 * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure
 */
public class ThingDelete extends BaseStoredProcedure implements IStoredProcedure {
    public ThingDelete() {
    }

    public String getName() {
        return "spThingDelete";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker sqlWorker, Object[] params)
                             throws SQLException, ServerBusyException, DeadlockException {
        // params[5] must be a Number; unlike the time in ThingDeactivate's archive step, it is
        // bound as a parameter rather than spliced into the SQL text.
        Integer idThing = (Integer) params[0];
        // params[1] to params[4] are not used here
        Number dateTime = (Number) params[5];

        // Without this, ids left from an earlier walk would be skipped by the NOT IN check yet
        // still be deleted along with this walk's items.
        sqlWorker.executeUpdate("DELETE TMP_CHILD");

        // Base info
        sqlWorker.beginTran();
        int updated = 0;
        try {
            // Collect children
            sqlWorker.executeUpdate(
                "INSERT INTO TMP_CHILD VALUES (?,0)",
                new Object[] {idThing},
                null
            );
            int done = 0;
            do
            {
                // Each pass adds the children of rows at depth done, labelled done+1 through the
                // {0} text placeholder, and skips ids already present. The loop therefore ends
                // once a pass adds no row, even when the relations contain a cycle.
                int inserted =
                    sqlWorker.executeUpdate(
                        "INSERT INTO TMP_CHILD "+
                        "SELECT DISTINCT IDTHINGITEM, "+
						"{0} "+
                        "FROM TMP_CHILD A "+
						"INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER "+
						"WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6) "+
						"AND IDTHINGITEM NOT IN (SELECT ID FROM TMP_CHILD)",
						new Object[] { new Integer(done) },
                        new Object[] {String.valueOf(done+1)}
                    );
                done++;
                if (inserted == 0)
                    break;
            } while (true);
            
            // Remove from Relation container
            sqlWorker.executeUpdate(
                "DELETE FROM TBLREL_CONTAINER "+
                " WHERE IDTHINGITEM IN (SELECT ID FROM TMP_CHILD)"+
                " AND IDTHINGREL BETWEEN 5 AND 8"
            );
            // Mark in Item
            sqlWorker.executeUpdate(
                "UPDATE TBLTHING SET ISINACTIVE = 0, ISDELETED=1, MODIFIED=? WHERE IDTHING IN (SELECT ID FROM TMP_CHILD)",
                new Object[]{dateTime},
                null
            );
            // Relation rows are removed and items flagged together or not at all.
            sqlWorker.commitTran();
        } catch (Exception e) {
            sqlWorker.rollbackTran();
            throwException(e);
        }
        return updated;
    }
}
