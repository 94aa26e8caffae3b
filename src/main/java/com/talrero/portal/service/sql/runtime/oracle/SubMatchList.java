/*
 * Finds the subscriptions whose criteria match a source event. Each result row holds the
 * subscription thing's XType and id, then the criterion thing's XType and id, which are null when
 * the criterion has none. Candidate criteria are gathered from TBLSUBSCRIPTION by source scope,
 * widening from the exact item to its type and XType, to all sources and, when recursive, to
 * ancestors found through TBLTREE. A candidate is kept only if its relation, direction, operation
 * and event status agree with the event. executeQuery reads the source's tree key when recursive
 * is set, then binds thirteen values positionally into QUERY.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * spSub_Match_list
 * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure
 */
public class SubMatchList extends BaseStoredProcedure implements IStoredProcedure {
    public SubMatchList() {
    }

    public String getName() {
        return "spSub_Match_list";
    }

    public String getPackageName() {
        return null;
    }
    public ResultSet executeQuery(ISqlWorker worker, Object[] params)
            throws SQLException, ServerBusyException, DeadlockException {
        Integer idXTypeSource = (Integer) params[0];
        Integer idTypeSource = (Integer) params[1];
        Integer idThingSource = (Integer) params[2];
        Integer idThingRel = (Integer) params[3];
        Boolean isFrom = (Boolean) params[4];
        Integer operation = (Integer) params[5];
        Integer eventStatus = (Integer) params[6];
        Boolean recursive = (Boolean) params[7];

        // This value is read only when recursive is set; otherwise the last bound flag switches
        // off the ancestor branch of QUERY.
        String treeKey = "";
        if (recursive) {
	        ResultSet rs = worker.executeQuery("SELECT TREEKEY FROM TBLTREE WHERE IDTHING = ?", new Object[] {idThingSource}, null);
	        if (rs.next()) {
	        	treeKey = rs.getString(1);
	        }
        }
        
        // Values bind in the order the ? markers appear in QUERY, so this list must change with
        // it. The two Boolean flags are compared with 1 to mean no value was passed. For example,
        // with operation null, OPERATION = NULL is never true but the following check receives
        // true, so every criterion passes the operation test. idTypeSource is bound twice, for the
        // type branch and the XType branch. idThingSource is bound twice, for the item branch and
        // to keep the item's own criteria out of the ancestor branch.
        return worker.executeQuery(
                QUERY,
                new Object[] {
                    idThingRel, isFrom, operation, new Boolean(operation==null),
                    eventStatus, new Boolean(eventStatus==null), idTypeSource,
                    idXTypeSource, idTypeSource,
                    idThingSource,
                    treeKey,
                    idThingSource,
                    recursive
                },
                new Object[0]
        );
    }
    /**
     * MORE_OPT is 1 only when the relation, operation and event status clauses all hold, and the
     * outer WHERE keeps only those rows. A criterion with a null IDTHINGREL passes the relation
     * clause whatever relation is given. DISTINCT leaves one row per subscription, criterion thing
     * and outcome.
     */
    static final String QUERY="SELECT V.IDTHINGXTYPE, V.IDTHING, C.IDTHINGXTYPE, C.IDTHING FROM ( SELECT DISTINCT IDTHINGSUBSCRIPTION, IDTHINGCRIT, CASE WHEN         (            (               IDTHINGREL = ?  AND              ( ISFROM     = ?  OR ISFROM IS NULL )            )            OR IDTHINGREL IS NULL          )          AND          (             OPERATION = ? OR ? = 1"+
                              // the operation equals the one passed in, or no operation was passed in
                              "           )           AND           (              ? = EVENTSTATUS OR"+
                              // the passed-in event status is the same as the one in the criterion
                              "              EVENTSTATUS  = 2047"+
                              // the criterion is 'ALL'
                              "        OR             ? = 1"+
                              // no event status was passed in
                              "           )     THEN 1     ELSE 0 END MORE_OPT FROM  ("+
                              /* Look for criteria that apply to ALL source types */
                              " SELECT *           FROM   TBLSUBSCRIPTION            WHERE  (                  IDTHINGSOURCE      IS NULL  AND                  IDTYPESOURCE       IS NULL  AND                  IDTHINGXTYPESOURCE IS NULL                )"+
                              /* Look for criteria that apply to this source type */
                              "         UNION         SELECT *           FROM   TBLSUBSCRIPTION            WHERE  (                  IDTHINGSOURCE      IS NULL AND                  IDTHINGXTYPESOURCE IS NULL AND                  IDTYPESOURCE       = ?                )"+
                              /* Look for criteria that apply to this source XType */
                              "         UNION         SELECT *           FROM   TBLSUBSCRIPTION            WHERE  (                  IDTHINGSOURCE      IS NULL               AND                  IDTHINGXTYPESOURCE = ? AND                  IDTYPESOURCE       = ?                )"+
                              /* Look for criteria that apply to this source item */
                              "        UNION        SELECT * FROM TBLSUBSCRIPTION           WHERE IDTHINGSOURCE = ?"+
                              /* Look for recursive criteria on an ancestor of this source item */
                              "        UNION        SELECT S.* FROM TBLSUBSCRIPTION S INNER JOIN TBLTREE T ON S.IDTHINGSOURCE = T.IDTHING          WHERE S.RECURSIVE = 1 AND (? LIKE (T.TREEKEY || ''%'')) AND S.IDTHINGSOURCE <> ? AND ? = 1"+
                              "      ) S ) R   INNER JOIN TBLTHING V ON V.IDTHING = R.IDTHINGSUBSCRIPTION   LEFT OUTER JOIN TBLTHING C ON C.IDTHING = R.IDTHINGCRIT WHERE R.MORE_OPT = 1";

} // SubMatchList
