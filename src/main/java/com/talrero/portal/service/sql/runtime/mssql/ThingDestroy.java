package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.IStoredProcedure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This Class implements the BaseStoredProcedure class for stored procedure 
 * "spThingDestroy".
 * 
 */
public class ThingDestroy extends com.talrero.portal.service.sql.runtime.oracle.ThingDestroy
    implements IStoredProcedure {

    /**
     * The temp table name uses the "#" prefix so it is a session-local temporary table.
     */
    @Override
    protected String getTempTable() {
        return "#TMP_DELETE";
    }
    
    @Override
    protected String[] getDeleteListQueries() {
        // Thing-data rows hang off relation ids, so they are cleared for both relation directions
        // first.
        List<String> list = new ArrayList<String>();
        
        list.add("DELETE FROM TBLREL_THINGDATA WHERE IDREL IN (SELECT IDREL FROM TBLREL_THING WHERE IDTHINGFROM = ?)");
        list.add("DELETE FROM TBLREL_THINGDATA WHERE IDREL IN (SELECT IDREL FROM TBLREL_THING WHERE IDTHINGTO = ?)");

        // standard delete list queries are executed after to avoid FK constraints
        String[] result = super.getDeleteListQueries();
        // Inherited queries come after the two above; reversing the order would hit foreign keys.
        list.addAll(Arrays.asList(result));

        return list.toArray(new String[0]);
    }
}
