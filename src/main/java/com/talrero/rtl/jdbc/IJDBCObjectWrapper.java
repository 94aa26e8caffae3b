package com.talrero.rtl.jdbc;

/**
 * <b>Action:</b> interface for class, which wraps instances of JDBC connection/statement/resultset/etc.
 */
public interface IJDBCObjectWrapper
{
	/**
	 * <b>Action:</b> gets instance JDBC object of tyep, wrapped by calling wrapper
	 * @return object instance
	 * @exception none
	 */
	Object getJDBCObject();
}
