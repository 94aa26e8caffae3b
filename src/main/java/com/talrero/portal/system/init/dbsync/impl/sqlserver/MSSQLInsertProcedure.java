/*
 * Identity-insert procedure for SQL Server that supplies a semicolon as the separator the
 * inherited procedure asks for.
 */
package com.talrero.portal.system.init.dbsync.impl.sqlserver;

import com.talrero.portal.system.init.dbsync.impl.common.procedure.IdentityInsertProcedure;

class MSSQLInsertProcedure extends IdentityInsertProcedure {

    @Override
    protected String getSeparator() {
        return ";";
    }
}
