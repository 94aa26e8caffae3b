/*
 * Reuses the Oracle destroy procedure, changing only the prefix used to create its table to CREATE
 * TEMPORARY TABLE.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

/**
* @target PostgreSQL Database
*/
public class ThingDestroy extends com.talrero.portal.service.sql.runtime.oracle.ThingDestroy {

    protected String getCreateTableDDL() {
    	return "CREATE TEMPORARY TABLE ";
    }
    
}
