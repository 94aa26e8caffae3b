/*
 * Lists non-deleted TBLTHING folders (IDTYPE 2) owned by a user, ordered by IDTHING, with a
 * folder-type filter chosen by params[1]. The 0 branch adds FOLDERTYPE as a third column; the
 * other branches return two columns.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FolderByOwner extends BaseStoredProcedure implements IStoredProcedure {


     /** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
    public String getName() {
         return "spFolderByOwner";
    }

     /** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] params)  throws SQLException, ServerBusyException, DeadlockException {


		Integer idThingUser = (Integer)params[0];
		// folderType must not be null, because intValue is called on it.
		Integer folderType = (Integer)params[1];

		if (folderType.intValue() == -1) {

			//-1  - search all types of folders

			return worker.executeQuery(
				"SELECT IDTHINGXTYPE, IDTHING " +
				"FROM TBLTHING " +
				"WHERE IDTHINGOWNER = ? AND IDTYPE = 2 AND ISDELETED = 0 " +
				"ORDER BY IDTHING", new Object[] {idThingUser}, null);
		}
		else if (folderType.intValue() == 0) {

			//0  - search all folders with a non-zero folder type

			return worker.executeQuery(
					"SELECT T.IDTHINGXTYPE, T.IDTHING, F.FOLDERTYPE " +
					"FROM TBLTHING T " +
					"INNER JOIN TBLFOLDER F ON T.IDTHING = F.IDTHING " +
					"WHERE (T.ISDELETED = 0) AND (T.IDTHINGOWNER = ?) " +
					"AND (T.IDTYPE = 2) AND (F.FOLDERTYPE <> 0) " +
					"ORDER BY T.IDTHING", new Object[] {idThingUser}, null);

		}
		else {

			// Any other value, for example 3, matches only folders with FOLDERTYPE exactly 3; this
			// includes negative values other than -1.
			return worker.executeQuery(
				"SELECT T.IDTHINGXTYPE, T.IDTHING " +
				"FROM TBLTHING T "+
				"INNER JOIN TBLFOLDER F ON T.IDTHING = F.IDTHING " +
				"WHERE (T.ISDELETED = 0) AND (T.IDTHINGOWNER = ?) " +
				"AND (T.IDTYPE = 2) AND (F.FOLDERTYPE = ?) " +
				"ORDER BY T.IDTHING", new Object[] {idThingUser, folderType}, null);

		}
    }

}
