/*
 * Stores a thing's content record: file size, MIME type, URLs, original file name, import flag and
 * link target. An UPDATE keyed on IDTHING is tried first, and when it changes no row the same
 * values are inserted as a new TBLCONTENT row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

public class AddUpdateContent extends BaseStoredProcedure implements IStoredProcedure
{
	public AddUpdateContent( )
    {
    }

    public String getName()
	{
		return "spAddUpdateContent";
	}

    public String getPackageName()
    {
        return null;
    }

    public int executeUpdate(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		// The args are read by position from 0 to 7 and cast directly, so a wrong type at any
		// position throws a ClassCastException before any SQL runs.
		Integer idThing = (Integer)args[0];
		Number fileSize = (Number)args[1];
		String mimeType = (String)args[2];
		String url = (String)args[3];
		String insoUrl = (String)args[4];
		String origFileName = (String)args[5];
		Boolean isImported = (Boolean)args[6];
		String linkTarget = (String)args[7];
		
		
		// update statement returns the number of rows affected
		int updated =
			sqlWorker.executeUpdate(
				"UPDATE TBLCONTENT SET "+
				"FILESIZE     = ?, "+
				"    MIMETYPE     = ?, "+
				"    URL          = ?, "+
				"    INSOURL      = ?, "+
				"    ORIGFILENAME = ?, "+
				"    ISIMPORTED   = ?, "+
				"    LINKTARGET = ? "+
				"WHERE IDTHING    = ?",
				new Object[] {
					fileSize,
					mimeType,
					url,
					insoUrl,
					origFileName,
					isImported,
					linkTarget,
					idThing},
					null);

		if(updated == 0)	//if there are not rows affected, do insert
		{
			updated = 
				sqlWorker.executeUpdate(
					"INSERT INTO TBLCONTENT"+
					" (IDTHING , FILESIZE, MIMETYPE , URL , INSOURL , ORIGFILENAME, ISIMPORTED, LINKTARGET)"+
					" VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { idThing, fileSize, mimeType, url, insoUrl, origFileName, isImported, linkTarget },
					null);
		}

		// The result is the count from whichever statement ran last, normally 1 for the single row
		// written.
		return updated;
	}
}
