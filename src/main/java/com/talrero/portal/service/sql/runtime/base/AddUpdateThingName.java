/*
 * Maintains the per-language name and description of a thing in TBLTHINGNAME, keyed by IDTHING and
 * IDLANG. When both name and description are null the row is deleted. Otherwise the current row is
 * read, and a new row is inserted, the write is skipped, or the row is updated. The result is the
 * affected row count, and 0 when nothing changed.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AddUpdateThingName extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spAddUpdateThingName"; }

    public String getPackageName(){return null;}

    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {

            // Arguments are positional: thing id as an Integer, then name, description and
            // language id as Strings. The language id is bound as IDLANG in every statement.
            Integer idThing = (Integer) args[0];
            String name = (String) args[1];
            String desc = (String) args[2];
            String lang = (String) args[3];

            // neither name nor description given - delete
            if(name==null && desc==null) {
                return worker.executeUpdate("DELETE FROM TBLTHINGNAME WHERE IDTHING=? AND IDLANG=?",
                    new Object[] { idThing, lang }, null);
            }

            // Reading the stored values first lets the method choose between insert and update and
            // detect an unchanged row. Only the first matching row is looked at.
            ResultSet rss = worker.executeQuery("SELECT ITEMNAME,DESCRIPTION FROM TBLTHINGNAME WHERE IDTHING = ? AND IDLANG = ?",
                new Object[] { idThing, lang }, null);

            // if there are no rows in TBLTHINGNAME - insert
            if(!rss.next()) {
                return worker.executeUpdate("INSERT INTO TBLTHINGNAME (IDTHING, ITEMNAME, DESCRIPTION, IDLANG) " +
                    "VALUES (?, ?, ?, ?)",
                    new Object[] {
                        idThing,
                        name,
                        desc,
                        lang
                    }, null);
            }

            // yes, rows in TBLTHINGNAME, go for update
            String itemName = rss.getString(1);
            String description = rss.getString(2);

            // nothing changed - skip the update
            if(itemName!=null && name!=null && itemName.contentEquals(name))
            {
                // The skip needs an exactly equal non-null name and a description that is equal or
                // null on both sides. Stored ("A", null) with arguments ("A", null) returns 0.
                // Stored ("A", "x") with ("A", null) still updates. A null name never skips, even
                // when the stored name is null.
                if(description==null && desc==null)
                    return 0;
                if(description!=null && desc!=null && description.contentEquals(desc))
                    return 0;
            }
            
            return worker.executeUpdate("UPDATE TBLTHINGNAME SET ITEMNAME = ?, DESCRIPTION = ? WHERE IDTHING=? AND IDLANG=?",
                new Object[] {
                    name,
                    desc,
                    idThing,
                    lang
                }, null);
    }
}
