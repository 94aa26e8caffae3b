/*
 * Finds the subscriptions that match an event on a source thing and returns each subscription
 * thing together with its optional criteria thing. Candidate rows are gathered by a UNION of five
 * ways a subscription can name its source, filtered by relation, operation and event status, and
 * then joined to TBLTHING. setDatabaseRuntime must run before executeQuery, because it fills the
 * %s in QUERY with the RECURSIVE column name. When recursion is requested, executeQuery first
 * reads the source's tree key.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubMatchList extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName()
    {
        return "spSub_Match_list";
    }

    public String getPackageName() {
        return null;
    }

    /**
     * The five unions cover subscriptions with no source, with a source type only, with a source
     * type plus xtype, with the exact source thing, and (recursive case) with a source whose tree
     * key starts the looked-up key, that is an ancestor, excluding the thing itself. MORE_OPT is 1
     * when the relation matches or is unset and both the operation and event status match;
     * EVENTSTATUS 2047 matches any status.
     */
    String QUERY = 
        "SELECT "   
        + "V.IDTHINGXTYPE, "
        + "V.IDTHING, "
        + "C.IDTHINGXTYPE, "
        + "C.IDTHING "
        + "FROM ( "
        + "SELECT "
        + "DISTINCT IDTHINGSUBSCRIPTION, "
        + "IDTHINGCRIT, "
        + "CASE WHEN "
        + "  (   "
        + "    (   "
        + "       IDTHINGREL = ? "
        + "       AND "
        + "       ( ISFROM     = ?  OR ISFROM IS NULL ) )  "
        + "    OR IDTHINGREL IS NULL "
        + "  ) "
        + "  AND "
        + "  (  "
        + "    OPERATION = ? OR ? = 1 "
        + "  ) "
        + "  AND "
        + "  ( "
        + "       ? = EVENTSTATUS OR "
        + "       EVENTSTATUS  = 2047 "
        + "    OR "
        + "       ? = 1 "
        + "  ) "
        + "THEN 1 "
        + "ELSE 0 "
        + "END MORE_OPT "
        + "FROM "
        + " ( SELECT *  "
        + "      FROM   TBLSUBSCRIPTION  "
        + "       WHERE  ( "
        + "             IDTHINGSOURCE      IS NULL "
        + "             AND "
        + "             IDTYPESOURCE       IS NULL "
        + "             AND "
        + "             IDTHINGXTYPESOURCE IS NULL "  
        + "           ) "
        + "    UNION "
        + "    SELECT * "
        + "      FROM   TBLSUBSCRIPTION "
        + "       WHERE  ( "
        + "             IDTHINGSOURCE      IS NULL "
        + "             AND  "
        + "             IDTHINGXTYPESOURCE IS NULL " 
        + "             AND "
        + "             IDTYPESOURCE       = ? "
        + "           ) "
        + "    UNION "
        + "    SELECT * "
        + "      FROM   TBLSUBSCRIPTION " 
        + "       WHERE  ( "
        + "             IDTHINGSOURCE      IS NULL "
        + "          AND "
        + "             IDTHINGXTYPESOURCE = ? "
        + "          AND "
        + "             IDTYPESOURCE       = ? "
        + "           ) "
        + "   UNION "
        + "   SELECT * FROM TBLSUBSCRIPTION "
        + "      WHERE IDTHINGSOURCE = ? "
        + "   UNION "
        + "   SELECT S.* FROM TBLSUBSCRIPTION S INNER JOIN TBLTREE T ON S.IDTHINGSOURCE = T.IDTHING "
        + "     WHERE S.%s = 1 AND {0}LOCATE(T.TREEKEY, ''{1}'') = 1 "
        + "       AND S.IDTHINGSOURCE <> ? AND ? = 1 "
        + "   ) S "
        + ") R  " 
        + "INNER JOIN TBLTHING V ON V.IDTHING = R.IDTHINGSUBSCRIPTION " 
        + "LEFT OUTER JOIN TBLTHING C ON C.IDTHING = R.IDTHINGCRIT " 
        + "WHERE R.MORE_OPT = 1";

    public ResultSet executeQuery(ISqlWorker pWorker, Object[] pIn) throws
        SQLException, ServerBusyException, DeadlockException 
    {
        Integer idXTypeSource = (Integer) pIn[ 0 ];
        Integer idTypeSource = (Integer) pIn[ 1 ];
        Integer idThingSource = (Integer) pIn[ 2 ];
        Integer idThingRel = (Integer) pIn[ 3 ];
        Boolean isFrom = (Boolean) pIn[ 4 ];
        Integer operation = (Integer) pIn[ 5 ];
        Integer eventStatus = (Integer) pIn[ 6 ];
        Boolean recursive = (Boolean) pIn[ 7 ];
        String treeKey = "";
        
        // recursive must be non-null because it is unboxed here; when it is false, or TBLTREE has
        // no row, treeKey keeps its initial value.
        if (recursive)
        {
            ResultSet rs = pWorker.executeQuery("SELECT TREEKEY FROM TBLTREE WHERE IDTHING = ?", new Object[] { idThingSource }, null);
            if (rs.next())
                treeKey = rs.getString(1);
        }
        final String systemSchema = pWorker.getDatabaseRuntime().getSystemSchema();
        // The twelve values follow the placeholders in order. A null operation or event status is
        // paired with true for its "? = 1" test, which lets every row through that filter. For
        // example, operation null and eventStatus 4 keeps rows with any OPERATION but only
        // EVENTSTATUS 4 or 2047. The third array supplies systemSchema and treeKey for {0} and
        // {1}.
        return pWorker.executeQuery(QUERY, new Object[] { idThingRel,
                isFrom,
                operation,
                new Boolean(operation == null),
                eventStatus,
                new Boolean(eventStatus == null),
                idTypeSource,
                idXTypeSource,
                idTypeSource,
                idThingSource,
                idThingSource,
                recursive }, new Object[] { systemSchema, treeKey });
    }

    /**
     * QUERY is an instance field, so each instance is formatted on its own; a second call finds no
     * %s left and leaves it unchanged.
     */
    public void setDatabaseRuntime(IDatabaseRuntime pDatabaseRuntime)
    {
        super.setDatabaseRuntime(pDatabaseRuntime);
        
        QUERY = String.format(QUERY, getFieldName("RECURSIVE"));
    }
}
