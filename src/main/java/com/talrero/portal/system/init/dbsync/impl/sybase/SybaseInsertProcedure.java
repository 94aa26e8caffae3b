/*
 * Identity-insert procedure for Sybase that supplies a single space as the separator the inherited
 * procedure asks for.
 */
package com.talrero.portal.system.init.dbsync.impl.sybase;

import com.talrero.portal.system.init.dbsync.impl.common.procedure.IdentityInsertProcedure;

class SybaseInsertProcedure extends IdentityInsertProcedure {

    @Override
    protected String getSeparator() {
        return " ";
    }
}
