/*
 * Collects the property names, defaults and storage names shared by the shortcut bean and the
 * shortcut thing.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut;

/**
 * Definition of constants that map to a DB structure.
 */
public interface IShortcutConstants
{
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_PARENTID = "parentID";
	public static final String PROPERTY_REFERENCEIDS = "referenceIDs";
	public static final String PROPERTY_URL = "URL";
	
	/**
	 * Only these three target names make up ALL_PROPS, the set that the thing loads and saves as
	 * extended info.
	 */
	public static final String PROPERTY_TARGETDBID = "targetDbID";
	public static final String PROPERTY_TARGETXTYPE = "targetXType";
	public static final String PROPERTY_TARGETDATASOURCE = "targetDataSource";

	// Constant for the name of the fields
	public static final String ALL_PROPS[] = new String[] 
	{ 
		IShortcutConstants.PROPERTY_TARGETDBID,
		IShortcutConstants.PROPERTY_TARGETXTYPE,
		IShortcutConstants.PROPERTY_TARGETDATASOURCE
	};

	/**
	 * ShortcutThing starts with these -1 values and resets to them when no stored values load.
	 * getURL returns null when the data source is -1.
	 */
	public static final int PROPERTY_TARGETDBID_DEFAULT = -1;
	public static final int PROPERTY_TARGETXTYPE_DEFAULT = -1;
	public static final int PROPERTY_TARGETDATASOURCE_DEFAULT = -1;

	public static final String SP_GET = "spwxtshortcutV1Get";
	public static final String SP_SET = "spwxtshortcutV1Set";
	public static final String DBO_NAME = "wm_xt_shortcut";

}
