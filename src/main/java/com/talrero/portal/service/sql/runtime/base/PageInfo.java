package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

/**
 * Reads the page (workspace) info of thing args[0] as WorkspaceInfo.loadExtendedInfo reads it: the
 * template's xtype and id, then the processed flag. A page without a template gives a null xtype.
 */
public class PageInfo extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spPageInfo";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
    throws java.sql.SQLException, ServerBusyException, DeadlockException {
        // args[0] must be an Integer. The select's column order is the order the reader expects.
        Integer idThing = (Integer) args[0];
        return worker.executeQuery(
                "SELECT T.IDTHINGXTYPE, P.IDTHINGTEMPLATE, P.ISPROCESSED FROM TBLPAGE P "
                + "LEFT OUTER JOIN TBLTHING T ON T.IDTHING = P.IDTHINGTEMPLATE WHERE P.IDTHING = ?",
                new Object[] { idThing }, null);
    }

}
