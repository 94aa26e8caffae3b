/*
 * Property names, empty defaults and storage names shared by the install component data bean and
 * its Thing.
 */
package com.talrero.portal.portlet.impl.wm_xt_installcomponentdata;

public interface IInstallComponentDataConstants
{
	String PROPERTY_NAME         = "name";
	String PROPERTY_DESCRIPTION  = "description";
	String PROPERTY_PARENTID     = "parentID";
	String PROPERTY_REFERENCEIDS = "referenceIDs";	
	String PROPERTY_ORIGFILENAME = "origFileName";
	String PROPERTY_SAVEHTML     = "savehtml";

	String PROPERTY_VERSION      = "version";
	String PROPERTY_BUILDNUMBER  = "buildNumber";

	/**
	 * Only version and build number are listed; the Thing returns this array from
	 * getAllPropertyNames and passes it to setProperties.
	 */
	String [] ALL_PROPS = new String [] { PROPERTY_VERSION, PROPERTY_BUILDNUMBER };

	String PROPERTY_VERSION_DEFAULT     = "";
	String PROPERTY_BUILDNUMBER_DEFAULT = "";

	String SP_GET = "spwinstitemV1Get";
	String SP_SET = "spwinstitemV1Set";

	/**
	 * Both the factory and the Thing look up the XType ID by this name.
	 */
	String DBO_NAME   = "wm_xt_installcomponentdata";
}
