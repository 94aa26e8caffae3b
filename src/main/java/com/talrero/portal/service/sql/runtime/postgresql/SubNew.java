/*
 * Appends RETURNING IDCRITERION to the base subscription insert so PostgreSQL reports the
 * generated key.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

public class SubNew extends com.talrero.portal.service.sql.runtime.base.SubNew {
    @Override
    protected String getInsertSQL() {
        return super.getInsertSQL() + " RETURNING IDCRITERION";
    }
}
