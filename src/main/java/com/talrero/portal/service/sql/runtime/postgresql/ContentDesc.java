/*
 * Lists the URL and INSOURL of non-imported content found beneath a folder. Starting from the
 * given thing, which is treated as type 2, it walks TBLREL_CONTAINER level by level in a session
 * temporary table. Only type-2 items are descended into, and type-4 items are recorded along the
 * way. It finally reads TBLCONTENT for the collected type-4 ids.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContentDesc extends BaseStoredProcedure implements IStoredProcedure {

    @Override
	public String getName() {
        return "spContentDesc";
    }

    @Override
	public String getPackageName() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, java.lang.Object[])
     */
    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
            throws SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        
        try {
            // The pg_temp qualifier restricts the DELETE to the session's temporary schema. When
            // no such table exists yet the delete fails, and the catch creates it.
            worker.executeUpdate("DELETE FROM pg_temp.TMP_ITEMS");
        } catch (SQLException e) {
            // Like the other temp tables, this one is created as a temporary table, so it
            // is private to the session.
            worker.executeUpdate("CREATE TEMP TABLE TMP_ITEMS (ID INT, TYPE INT, DONE INT)");
        }
        
        // The seed row is inserted before beginTran and is given TYPE 2 whatever the thing's real
        // type, so the walk always begins by expanding it.
        worker.executeUpdate("INSERT INTO TMP_ITEMS VALUES(?,2,0)", new Object[]{idThing}, null);

        worker.beginTran();
        try {
            // expand one level of the folder tree per pass until no unprocessed rows remain
            for(;;) {
                ResultSet rs = worker.executeQuery("SELECT COUNT(*) FROM TMP_ITEMS WHERE DONE = 0");
                rs.next();
                if(rs.getInt(1) == 0) {
                    break;
                }
                // Only rows with TYPE 2 are expanded, so type-4 rows stay as leaves for the final
                // query.
                worker.executeUpdate( "INSERT INTO TMP_ITEMS"
                        + " SELECT R.IDTHINGITEM, G.IDTYPE, 1"
                        + " FROM TBLREL_CONTAINER "
                        + " R INNER JOIN TMP_ITEMS T ON R.IDTHINGCONTAINER=T.ID"
                        + " INNER JOIN TBLTHING   G ON R.IDTHINGITEM=G.IDTHING"
                        + " WHERE T.DONE = 0 AND T.TYPE = 2 AND (G.IDTYPE = 4"
                        + " OR G.IDTYPE = 2)" );
                // This uses the same DONE cycle of 0 pending, 1 added, 2 finished. Example: seed 7
                // is at 0; the first pass adds folder 8 and item 9 as 1, sets 7 to 2, and then
                // sets 8 and 9 to 0. The second pass expands only 8, because 9 has TYPE 4.
                worker.executeUpdate("UPDATE TMP_ITEMS SET DONE = 2 WHERE DONE = 0");
                worker.executeUpdate("UPDATE TMP_ITEMS SET DONE = 0 WHERE DONE = 1");          
            }
            worker.commitTran();
        }
        catch(Exception e) {
            worker.rollbackTran();
            throwException(e);
        }
        // DISTINCT collapses duplicate rows, and ISIMPORTED = 0 keeps only content that was not
        // imported.
        return worker.executeQuery( "SELECT DISTINCT C.URL, C.INSOURL"
                                + " FROM TBLCONTENT C,"
                                + "  TMP_ITEMS T"
                                + " WHERE T.TYPE = 4 AND C.IDTHING = T.ID AND C.ISIMPORTED = 0");
    }
}
