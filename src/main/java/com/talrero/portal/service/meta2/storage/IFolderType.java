/*
 * Integer folder-type codes and string type-name constants shared by implementers and callers. The
 * two groups are independent, and nothing here maps one onto the other.
 */
package com.talrero.portal.service.meta2.storage;

/*********************************************************************
* Describe folder type. 
*
 **********************************************************************/
public interface IFolderType {
	
	/**
	 * ALL is -1. ALL_TYPED is 0 and shares that value with NONE, so a switch over these ints
	 * cannot have separate cases for ALL_TYPED and NONE.
	 */
	int ALL				= -1;
	int ALL_TYPED		= 0;

	int NONE				= 0;
	int USER_ROOT			= 1;
	int USER_HOME			= 2;
	int FAVORITES			= 3;
	int SAVED_SEARCHES		= 4;
	int SCRAPBOOK			= 5;
	int PRIVATE				= 6;
	int WORKFLOW_EVENT_SOURCE	= 7;
	
	// Typename constants
	String TYPENAME_ROOT_FOLDER = "ROOT_FOLDER";
	/**
	 * Each type-name string is an upper-case identifier and is compared as text, separately from
	 * the int codes above.
	 */
	String TYPENAME_SYSTEM = "SYSTEM";
	String TYPENAME_INSTALL = "INSTALL";
	String TYPENAME_XTYPES = "XTYPES";
	String TYPENAME_STYLES = "STYLES";
	String TYPENAME_SKINS = "SKINS";
	String TYPENAME_TEMPLATES = "TEMPLATES";
	String TYPENAME_MANAGER = "MANAGER";
	String TYPENAME_MECHANICS = "MECHANICS";
	String TYPENAME_BIZPOLICY = "BIZ_POLICY";
	String TYPENAME_COMMAND = "COMMAND";
	String TYPENAME_SERVICE = "SERVICE";
	String TYPENAME_DATA = "DATA";
	String TYPENAME_USERSFOLDER = "USERS_FOLDER";
	String TYPENAME_PUBLICFOLDER = "PUBLIC_FOLDER";
	
}
