/*
 * Registry JAXB scans to build the dbqueries bindings; each factory method returns a new, empty
 * object.
 */
package com.talrero.portal.schema.dbqueries;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * Its lists start null; getDbquery and getListdetails create them on first call.
     */
    public Dbqueries createDbqueries() {
        return new Dbqueries();
    }


    public DbqueryType createDbqueryType() {
        return new DbqueryType();
    }


    public ListdetailsType createListdetailsType() {
        return new ListdetailsType();
    }

}
