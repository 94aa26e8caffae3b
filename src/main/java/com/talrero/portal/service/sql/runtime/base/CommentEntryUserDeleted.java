/*
 * Sets the stored display name on all comment entries of one user, passing the caller's arguments
 * straight through as the statement's two parameters.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class CommentEntryUserDeleted extends BaseStoredProcedure {

    final private static String SQL = "UPDATE T_WM_XT_COMMENT_ENTRY SET USERDISPLAYNAME = ? WHERE USERID = ?";

    @Override
    public String getName() {
        return "spCommentEntryUserDeleted";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int executeUpdate(final ISqlWorker worker, final Object[] args) throws SQLException, ServerBusyException,
            DeadlockException {

        // args must hold the display name first and the user id second, matching the placeholders.
        // The worker's result is returned unchanged.
        return (worker.executeUpdate(SQL, args, null, false, false));
    }

}
