/*
 * Extends the base note insert so PostgreSQL hands back the new IDNOTE through a RETURNING clause.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

public class AddNote extends com.talrero.portal.service.sql.runtime.base.AddNote {
    @Override
    protected String getInsertSQL() {
        return super.getInsertSQL() + " RETURNING IDNOTE";
    }
}
