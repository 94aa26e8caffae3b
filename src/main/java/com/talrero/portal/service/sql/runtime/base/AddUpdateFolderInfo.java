/*
 * Sets the folder type of a thing in TBLFOLDER, updating the existing row or inserting one. A
 * positive type is first checked against the owner's other non-deleted folders, and a clash
 * returns -1 with nothing written.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class AddUpdateFolderInfo extends BaseStoredProcedure implements IStoredProcedure
{
	public AddUpdateFolderInfo( )
    {
    }

    
    public String getName()
	{
		return "spAddUpdateFolderInfo";
	}

    public String getPackageName()
    {
        return null;
    }

	
    public int executeUpdate(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		Integer idThing = (Integer)args[0];
		Integer folderType = (Integer)args[1];

		int updated = 0;

		// a positive folder type may exist only once per owner
		if((folderType != null) && (folderType.intValue() > 0)) {
			// The owner comes from the thing itself. The next query then looks for another
			// non-deleted thing of type 2 with that owner that already holds this folder type.
			ResultSet rs = sqlWorker.executeQuery("SELECT IDTHINGOWNER FROM TBLTHING WHERE IDTHING = ?", new Object[]{ idThing }, null);
			rs.next();
			Integer idThingOwner = new Integer(rs.getInt(1));
			rs = sqlWorker.executeQuery(
				"SELECT F.* FROM "+
				"TBLFOLDER F INNER JOIN TBLTHING T ON F.IDTHING = T.IDTHING WHERE "+
				"T.ISDELETED = 0 AND "+
				"F.FOLDERTYPE = ? AND "+
				"F.IDTHING <> ? AND "+
				"T.IDTHINGOWNER = ? AND T.IDTYPE=2",
				new Object[]{ folderType, idThing, idThingOwner }, null);
			// Example: type 3 is requested for thing 40 of owner 10, and thing 41 of owner 10
			// already has type 3. updated becomes -1, which also skips the update and the insert
			// below.
			if(rs.next())
				updated = -1;
		}
		// update returns number of rows affected which will be 0 if no rows are updated
		if(updated == 0)	
		{
				updated = sqlWorker.executeUpdate("UPDATE TBLFOLDER SET FOLDERTYPE = ? WHERE IDTHING = ?", new Object[]{ folderType, idThing }, null);
		}

		if(updated == 0)
		{
		updated = 
			sqlWorker.executeUpdate(
				"INSERT INTO TBLFOLDER (IDTHING, FOLDERTYPE) VALUES (?, ?)",
				new Object[]{ idThing, folderType },
				null);
		}

        // Returns -1 on a clash, otherwise the number of rows updated or inserted.
        return updated;
	}
}
