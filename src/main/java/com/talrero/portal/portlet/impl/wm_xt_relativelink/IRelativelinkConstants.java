/*
 * Names the property keys and the "wm_xt_relativelink" storage name used by the relative link
 * bean, thing and factory.
 */
package com.talrero.portal.portlet.impl.wm_xt_relativelink;

/**
 * Constants for the Relativelink class. </p>
 * 
 */
public interface IRelativelinkConstants {
	/*
	 * For wm_xt_relativelink
	 * */
	static final String PROPERTY_NAME="name";
	static final String PROPERTY_DESCRIPTION="description";
	static final String PROPERTY_PARENTID="parentID";
	static final String PROPERTY_REFERENCEIDS="referenceIDs";
	static final String PROPERTY_URI="uri";
	
	/**
	 * Left empty; RelativelinkThing declares its own ALL_PROPS, which hides this one inside that
	 * class.
	 */
	static final String[] ALL_PROPS={
	};
	
	static final String DBO_NAME="wm_xt_relativelink";	
}
