package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Lists the items in a container's subtree down to a given number of levels below it.
 */
public class ContChildByDepth extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spContChildByDepth";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) throws SQLException,
            ServerBusyException, DeadlockException {
        Integer idThingCont = (Integer) args[0];
        Integer idThingRel = (Integer) args[1];
        Integer depth = (Integer) args[2];
        Boolean deleted = (Boolean) args[3];

        ResultSet rs = worker.executeQuery("SELECT TREEKEY , DEPTH FROM TBLTREE WHERE IDTHING=?",
                new Object[] { idThingCont }, null);

        if (rs.next()) {
            String treeKey = rs.getString(1);
            int contDepth = rs.getInt(2);
            Integer totalDepth = null;

            int depthInt = depth.intValue();

            // Decide if the total depth calculation will overflow
            boolean totalDepthWillOverflow = ((~(depthInt ^ contDepth) & (depthInt ^ (depthInt + contDepth))) < 0);

            // If truly the depth parameter was Integer.MAX_VALUE, the resulting total depth would overflow so treat it
            // a special way
            if (totalDepthWillOverflow) {
                // Make total depth really big so we retrieve all containers of the given container
                totalDepth = Integer.MAX_VALUE;
            } else {
                // The sum fits in an int, so it can be used as is
                totalDepth = new Integer(depth.intValue() + contDepth);
            }
            String SQL = "SELECT DISTINCT C.IDTHINGXTYPEITEM, C.IDTHINGITEM, C.ISVERSIONEDITEM, C.ISINACTIVEITEM, C.ISDELETEDITEM FROM "
                    + "TBLREL_CONTAINER C INNER JOIN TBLTREE T ON T.IDTHING = C.IDTHINGCONTAINER "
                    + "WHERE T.TREEKEY LIKE ? AND T.DEPTH <= ? AND (C.IDTHINGREL = ? OR ? = 0) AND "
                    + "(? = 1 OR (C.ISINACTIVEITEM=0 AND C.ISDELETEDITEM=0)) ORDER BY C.IDTHINGITEM";

            // The prefix match with "%" selects the container itself and every node whose tree key
            // starts with its key.
            Object[] params = new Object[] { treeKey.concat("%"), totalDepth, idThingRel, idThingRel, deleted };

            return (worker.executeQuery(SQL, params, null));
        }

        // no such thing... return an empty result set
        return worker.executeQuery("SELECT C.IDTHINGXTYPEITEM, C.IDTHINGITEM, C.ISVERSIONEDITEM, C.ISINACTIVEITEM, "
                + "C.ISDELETEDITEM FROM TBLREL_CONTAINER C WHERE  1 = 0");
    }
}
