/*
 * Property and storage names for install component folders.
 */
package com.talrero.portal.portlet.impl.wm_xt_installcomponentfolder;

public interface IInstallComponentFolderConstants
{
	String PROPERTY_NAME         = "name";
	String PROPERTY_DESCRIPTION  = "description";
	String PROPERTY_PARENTID     = "parentID";
	String PROPERTY_REFERENCEIDS = "referenceIDs";
	
	/**
	 * Empty: folders declare no extended property names of their own.
	 */
	String [] ALL_PROPS = new String [] { };
	
	String DBO_NAME   = "wm_xt_installcomponentfolder";
}
