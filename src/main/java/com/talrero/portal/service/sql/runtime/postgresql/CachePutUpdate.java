/*
 * Appends RETURNING IDCACHE to the base cache insert so PostgreSQL reports the generated key.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

public class CachePutUpdate extends com.talrero.portal.service.sql.runtime.base.CachePutUpdate {

    @Override
    protected String getInsertSQL() {
        return super.getInsertSQL() + " RETURNING IDCACHE";
    }


}
