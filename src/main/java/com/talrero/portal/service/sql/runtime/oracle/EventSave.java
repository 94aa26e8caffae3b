/*
 * Oracle procedure that records one event row in TBLEVENT, taking its id from SEQ_IDEVENT and
 * returning that id as the single element of the result.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EventSave extends BaseStoredProcedure implements IStoredProcedure {
	public EventSave() {
	}

	public String getName() {
		return "spEvent_save";
	}

	public String getPackageName() {
		return null;
	}
    
	/**
	 * args order: publisher type and thing, source type and thing, property thing, from flag,
	 * operation, queue time, MIME type. The types argument is not read.
	 */
	public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types) 
		throws SQLException, ServerBusyException, DeadlockException 
    {
		// in variables
		Integer idTypePublisher = (Integer) args[0];
		Integer idThingPublisher = (Integer) args[1];
		Integer idTypeSource = (Integer) args[2];
		Integer idThingSource = (Integer) args[3];
		Integer idThingProperty = (Integer) args[4];
		Boolean isFrom = (Boolean) args[5];
		Integer operation = (Integer) args[6];
		Number queueTime = (Number) args[7];
        String mimeType = (String) args[8];

		// The id is drawn from the sequence before the insert, so the same value is both stored
		// and returned.
		ResultSet rs = worker.executeQuery("SELECT SEQ_IDEVENT.NEXTVAL FROM DUAL");
		rs.next();
        int idEvent = rs.getInt(1); 

		// isFrom is stored in BFROM and operation in OPERATIONS. The remaining values go to
		// columns of matching names.
		worker.executeUpdate(
			"INSERT INTO TBLEVENT "+
			"(IDEVENT, IDTYPEPUBLISHER, IDTHINGPUBLISHER, IDTYPESOURCE, IDTHINGSOURCE, IDTHINGPROPERTY, BFROM, OPERATIONS,  QUEUETIME,  MIMETYPE) "+
			"VALUES "+
			"(? , ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
			new Object[] {new Integer(idEvent), idTypePublisher, idThingPublisher, idTypeSource, idThingSource, idThingProperty, isFrom, operation, queueTime, mimeType}, null);

		return new Object[] {new Integer(idEvent)};
	}
}
