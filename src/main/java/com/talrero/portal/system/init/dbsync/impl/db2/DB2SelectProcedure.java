/*
 * Reads rows for DB2 the same way as the common select procedure, except that BLOB column values
 * are wrapped in BlobWrapper.
 */
package com.talrero.portal.system.init.dbsync.impl.db2;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.SelectProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class DB2SelectProcedure extends SelectProcedure {

	/**
	 * Override to add blob capability
	 */
	@Override
	protected Object getValueType(ISqlWorker worker, ResultSet rs, int type, int index) throws SQLException {
		Object result =  super.getValueType(worker, rs, type, index);
		// For BLOB columns, the inherited path must yield a byte array or null; any other object
		// makes the cast throw ClassCastException.
		if (type == Types.BLOB) {
			result = new BlobWrapper((byte[]) result);
		}
		return result;
	}
}
