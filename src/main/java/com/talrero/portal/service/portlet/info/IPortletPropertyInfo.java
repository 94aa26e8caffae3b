/*
 * Defines one configurable portlet property: name, type code, default value, required flag, editor
 * text and parameters, validation, read-only and hidden flags, group, and the database field it
 * maps to. Setters exist only for type, default, read-only, hidden and three deprecated editor
 * fields.
 */
package com.talrero.portal.service.portlet.info;

import java.util.Map;

public interface IPortletPropertyInfo
{
	/**
	 * ATTR is 0 and each other type code is a distinct power of two from 1 to 64, so codes combine
	 * with OR; for example SYSTEM|CONFIG is 1|4 = 5.
	 */
	int PROPERTY_TYPE_ATTR = 0;
	int PROPERTY_TYPE_SYSTEM = 1;
	int PROPERTY_TYPE_CONTENT = 2;
	int PROPERTY_TYPE_CONFIG = 4;
	int PROPERTY_TYPE_USER = 8;
        int PROPERTY_TYPE_SESSION = 16;
		
	/**
	 * scans portlet it self and all children portlet subtree
	 */
	int PROPERTY_TYPE_RELATED_CHILDREN = 32;
	
	/**
	 * scans other portlet that have same container as current portlet
	 */
	int PROPERTY_TYPE_RELATED_CONTAINERS = 64;
        		
	/**
	 * Integer.MAX_VALUE has all 31 non-sign bits set, so it contains every type code above and any
	 * OR combination of them.
	 */
	int PROPERTY_TYPE_ALL = Integer.MAX_VALUE;

	/**
	 * @deprecated 
	 */
	int EDITOR_TYPE_INPUT = 0;
	/**
	 * @deprecated 
	 */
	int EDITOR_TYPE_SELECT = 1;
	/**
	 * @deprecated 
	 */
	int EDITOR_TYPE_DYNAMIC = 2;
	
	/**
	 * Database data type codes; INVALID is -1 and the rest run 0 to 6, so these are plain
	 * enumerations, not bit flags.
	 */
	int DBO_DATA_TYPE_INVALID = -1;	
	int DBO_DATA_TYPE_STRING = 0;
	int DBO_DATA_TYPE_BOOLEAN = 1;
	int DBO_DATA_TYPE_INTEGER = 2;
	int DBO_DATA_TYPE_LONG = 3;
	int DBO_DATA_TYPE_FLOAT = 4;
	int DBO_DATA_TYPE_DATETIME = 5;
	int DBO_DATA_TYPE_CLOB = 6;
	
	/**
	 * @deprecated 
	 */
	int SUBTYPE_SIMPLE = 0; // javax.faces.component.UISelectOne
	/**
	 * @deprecated 
	 */
	int SUBTYPE_THINGID = 1; // com.talrero.portal.bizController.ThingIDSelectInput

	String getName();
	int getType();
	void setType(int type);

	String getDefaultValue();
	Object getDefaultValues();
	boolean hasDefaultValue();
	void setDefaultValue(String defaultValue);

	boolean isRequired();

	String getEditorTitle();
	String getEditorDescription();
	
	/**
	 * @deprecated 
	 */
	int getEditorType();
	/**
	 * @deprecated 
	 */
	void setEditorType(int editorType);
	/**
	 * @deprecated 
	 */	
	Object getEditorInfo();
	/**
	 * @deprecated 
	 */
	void setEditorInfo(Object info);

	String getValidateExpression();
	String getValidateErrorMessage();
	boolean isReadOnly();
	void    setReadOnly(boolean value);
	boolean isHidden();
	void    setHidden(boolean value);
	String getGroupName();
	/**
	 * @deprecated 
	 */
	int getSubtype();
	/**
	 * @deprecated 
	 */
	void setSubtype(int subtype);
	
	/**
	 * @deprecated 
	 */
	String getPropertyLineType(); 
	
	String getPropertyEditorType(); 
	Map<String, Object> getPropertyEditorParams();
        
        /**
         * Data type code, length and field name used when the property maps to a database column.
         */
        int getDBODataType();
        int getDBODataLength();
        String getDBOFieldName();
}
