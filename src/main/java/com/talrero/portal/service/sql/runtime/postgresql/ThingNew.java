package com.talrero.portal.service.sql.runtime.postgresql;

/**
 * Appends a RETURNING IDTHING clause to the base INSERT statement.
 */
public class ThingNew extends com.talrero.portal.service.sql.runtime.base.ThingNew {

    /**
     * Lets the insert hand back the generated IDTHING in the same statement.
     */
    protected String getInsertSQL() {
        return super.getInsertSQL() + " RETURNING IDTHING";
    }
}
