/*
 * Adapts the shared select procedure to MySQL by quoting each column name in backticks through the
 * service's helper.
 */
package com.talrero.portal.system.init.dbsync.impl.mysql;

import com.talrero.portal.system.init.dbsync.impl.common.procedure.SelectProcedure;

class MySQLSelectProcedure extends SelectProcedure {

    @Override
    protected String escapeColumn (String column) {
        return MySQLServerDatabaseService.escapeColumn (column);
    }
}
