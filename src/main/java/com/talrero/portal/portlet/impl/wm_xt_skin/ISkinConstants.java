/*
 * Holds the property keys, their empty defaults, and the stored-procedure and DBO names for the
 * skin type.
 */
package com.talrero.portal.portlet.impl.wm_xt_skin;

public interface ISkinConstants
{	
	/* Base Attrs */
	String PROPERTY_NAME				= "name";
	String PROPERTY_DESCRIPTION			= "description";
	String PROPERTY_PARENTID			= "parentID";
	String PROPERTY_REFERENCEIDS		= "referenceIDs";

	/* Attributes */
	String PROPERTY_SERVERSIDERESOURCEPATH="serversideResourcePath";
	String PROPERTY_CLIENTSIDERESOURCEPATH="clientsideResourcePath";
	String PROPERTY_CSSPREVIEW="cssPreview";
	
	/**
	 * Lists only the three skin attributes, not the base ones; SkinThing passes it to
	 * setProperties.
	 */
	String[] ALL_PROPS = new String[]{
		PROPERTY_SERVERSIDERESOURCEPATH,
		PROPERTY_CLIENTSIDERESOURCEPATH,
		PROPERTY_CSSPREVIEW
	};

	/**
	 * SkinThing's setDefaults falls back to these empty strings when loading finds no stored data.
	 */
	String PROPERTY_SERVERSIDERESOURCEPATH_DEFAULT="";
	String PROPERTY_CLIENTSIDERESOURCEPATH_DEFAULT="";
	String PROPERTY_CSSPREVIEW_DEFAULT="";
	
	String SP_GET="spwskinV1Get";
	String SP_SET="spwskinV1Set";
	String DBO_NAME="wm_xt_skin";
}
