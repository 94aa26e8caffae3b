package com.talrero.portal.service.sql.runtime.postgresql;

/**
 * Appends a RETURNING IDTHING clause to the base INSERT statement.
 */
public class ThingNewPar extends com.talrero.portal.service.sql.runtime.base.ThingNewPar {

    /**
     * Lets the insert hand back the generated IDTHING in the same statement.
     */
    protected String getInsertSQL() {
        return super.getInsertSQL() + " RETURNING IDTHING";
    }
}
