package com.talrero.portal.system.init.dbsync.impl.common.procedure;

import java.util.List;

/**
 * Special insert procedure to migrate identity columns.
 */
public class IdentityInsertProcedure extends BatchInsertProcedure {

	private static final String ID_INSERT = "SET IDENTITY_INSERT %s %s";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String createQuery(String tableName, List<String> columnNames, boolean hasIdentity) {
		String sep = getSeparator();
		// Only tables with identity columns get the SET IDENTITY_INSERT prefix, which allows
		// explicit values to be written into the identity column.
		String identityOn = hasIdentity ? String.format(ID_INSERT, tableName, "on") + sep : "";
		String identityOff = hasIdentity ? sep + String.format(ID_INSERT, tableName, "off") : "";
		// The on/insert/off statements are concatenated into one string. With the default empty
		// separator, the three run back to back, so a dialect that needs a delimiter must override
		// getSeparator.
		return identityOn + super.createQuery(tableName, columnNames, hasIdentity) + identityOff;

	}

	/**
	 * Returns separator for sql queries.
	 * @return separator, default is empty
	 */
	protected String getSeparator() {
		return "";
	}
}
