/*
 * Describes an extended type: names, factory name, table name, managed flag, and table indexes,
 * each named, possibly unique, listing its fields.
 */
package com.talrero.portal.service.portlet.info;

import java.util.List;

public interface IPortletXTypeInfo
{
    
	interface IXTypeTableIndex
	{	
		String getName();
		boolean isUnique();
		List<String> getFields();
	}
	
	String getName();
	String getBaseName();
	String getFactoryName();
	String getTableName();
	boolean isManaged();
	List<IXTypeTableIndex> getTableIndexes();
}
