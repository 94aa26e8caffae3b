/*
 * Adds RETURNING IDEVENT to the base event insert so PostgreSQL returns the generated event id.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

public class EventSave extends com.talrero.portal.service.sql.runtime.base.EventSave {

    @Override
    protected String getInsertSQL() {
        return super.getInsertSQL() + " RETURNING IDEVENT";
    }
    
    

}
