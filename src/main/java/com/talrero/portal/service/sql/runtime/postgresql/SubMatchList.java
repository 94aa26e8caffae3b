/*
 * Finds the subscriptions that match an event, returning each subscription thing together with its
 * optional criterion thing. A fixed SQL text gathers candidate subscriptions by source scope:
 * global, by type, by extended type and type, by exact thing, or by an ancestor in the tree when
 * recursive. Each candidate is then flagged by whether its relation, operation and status filters
 * accept the event. The method binds the thirteen placeholders in query order.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubMatchList extends BaseStoredProcedure implements IStoredProcedure {

    /**
     * The placeholders in order are relation, isFrom, operation twice, status twice, type,
     * extended type, type, thing, tree key, thing and recursive. A NULL relation, a row status of
     * 2047, and a null operation or status from the caller (passed as the '? = 1' flags) all act
     * as wildcards. The LEFT OUTER JOIN keeps subscriptions that have no criterion, with null C
     * columns.
     */
    static final String QUERY = 
        "SELECT V.IDTHINGXTYPE, V.IDTHING, C.IDTHINGXTYPE, C.IDTHING " +
        "FROM ( SELECT DISTINCT IDTHINGSUBSCRIPTION, IDTHINGCRIT, CASE WHEN " +
        "        ( " +
        "           ( " +
        "              IDTHINGREL = ?  AND " +
        "             ( ISFROM     = ?  OR ISFROM IS NULL ) " +
        "           ) " +
        "           OR IDTHINGREL IS NULL " +
        "         ) " +
        "         AND " +
        "         ( " +
        "            OPERATION = ? OR ? = 1 " +
        "          ) " +
        "          AND " +
        "          ( " +
        "             ? = EVENTSTATUS OR " +
        "             EVENTSTATUS  = 2047 " +
        "       OR " +
        "            ? = 1 " +
        "          ) " +
        "    THEN 1 " +
        "    ELSE 0 END MORE_OPT FROM " +
        " ( SELECT * " +
        "          FROM   TBLSUBSCRIPTION " +
        "           WHERE  ( " +
        "                 IDTHINGSOURCE      IS NULL  AND " +
        "                 IDTYPESOURCE       IS NULL  AND " +
        "                 IDTHINGXTYPESOURCE IS NULL " +
        "               ) " +
        "        UNION " +
        "        SELECT * " +
        "          FROM   TBLSUBSCRIPTION " +
        "           WHERE  ( " +
        "                 IDTHINGSOURCE      IS NULL AND " +
        "                 IDTHINGXTYPESOURCE IS NULL AND " +
        "                 IDTYPESOURCE       = ? " +
        "               ) " +
        "        UNION " +
        "        SELECT * " +
        "          FROM   TBLSUBSCRIPTION " +
        "           WHERE  ( " +
        "                 IDTHINGSOURCE      IS NULL " +
        "              AND " +
        "                 IDTHINGXTYPESOURCE = ? AND " +
        "                 IDTYPESOURCE       = ? " +
        "               ) " +
        "       UNION " +
        "       SELECT * FROM TBLSUBSCRIPTION " +
        "          WHERE IDTHINGSOURCE = ? " +
        "       UNION " +
        "       SELECT S.* FROM TBLSUBSCRIPTION S INNER JOIN TBLTREE T ON S.IDTHINGSOURCE = T.IDTHING " + 
        "         WHERE S.RECURSIVE = 1 AND (? LIKE (T.TREEKEY || ''%'')) AND S.IDTHINGSOURCE <> ? AND ? = 1 " +
        "     ) S " + 
        ") R  " +
        " INNER JOIN TBLTHING V ON V.IDTHING = R.IDTHINGSUBSCRIPTION  " +
        " LEFT OUTER JOIN TBLTHING C ON C.IDTHING = R.IDTHINGCRIT " +
        "WHERE R.MORE_OPT = 1";

    public String getName() {
        return "spSub_Match_list";
    }

    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery( ISqlWorker worker, Object[] args ) throws SQLException, ServerBusyException, DeadlockException {
        Integer idXTypeSource   = (Integer) args[0];
        Integer idTypeSource    = (Integer) args[1];
        Integer idThingSource   = (Integer) args[2];
        Integer idThingRel      = (Integer) args[3];
        Boolean isFrom          = (Boolean) args[4];
        Integer operation       = (Integer) args[5];
        Integer eventStatus     = (Integer) args[6];
        Boolean recursive       = (Boolean) args[7];
        
        // When recursion is off, the final '? = 1' placeholder disables the recursive branch, so
        // the key is looked up only when it is needed.
        String treeKey = "";
        // recursive is unboxed here, so a null args[7] throws NullPointerException.
        if(recursive) {
            ResultSet rs = worker.executeQuery("SELECT TREEKEY FROM TBLTREE WHERE IDTHING = ?", new Object[] {idThingSource}, null);
            if(rs.next()) {
                treeKey = rs.getString(1);
            }
        }

        // The bind array must follow the placeholder order given above QUERY; idTypeSource and
        // idThingSource each appear twice.
        return worker.executeQuery(QUERY, 
                new Object[]{idThingRel, isFrom, operation, new Boolean(operation == null), eventStatus, 
                  new Boolean(eventStatus == null), idTypeSource, idXTypeSource, idTypeSource, idThingSource, 
                  treeKey, idThingSource, recursive}, 
                new Object[0]);
    }
}
