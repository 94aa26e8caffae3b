/*
 * Holds the property keys, their defaults and the storage name for rules; the Rule accessors read
 * and write these keys, and RuleFactory uses the name.
 */
package com.talrero.portal.portlet.impl.wm_xt_rule;

/**
 * Constants for the Rule class. </p>
 * 
 */
public interface IRuleConstants {
	/**
	 * These generic keys are shared with other things; Rule has no getters or setters for them.
	 */
	static final String PROPERTY_NAME="name";
	static final String PROPERTY_DESCRIPTION="description";
	static final String PROPERTY_PARENTID="parentID";
	static final String PROPERTY_TARGETURI="targetURI";
	static final String PROPERTY_DOANDQUERY="doAndQuery";
	static final String PROPERTY_USERDNEXPRESSION="userDnExpression";
	static final String PROPERTY_DOMAINNAMEEXPRESSION="domainNameExpression";
	static final String PROPERTY_GROUPDNEXPRESSION="groupDnExpression";
	static final String PROPERTY_USERATTRIBUTEEXPRESSIONS="userAttributeExpressions";
	static final String PROPERTY_REQUESTHEADEREXPRESSIONS="requestHeaderExpressions";
	static final String PROPERTY_PARENTRESOURCEID="parentResourceID";
	static final String PROPERTY_RESOURCETYPE="resourceType";
	static final String PROPERTY_RESOURCEPROPERTY="resourceProperty";
	
	/**
	 * Lists the ten rule-specific keys; name, description and parentID are left out.
	 */
	static final String[] ALL_PROPS={
		PROPERTY_TARGETURI,
		PROPERTY_DOANDQUERY,
		PROPERTY_USERDNEXPRESSION,
		PROPERTY_DOMAINNAMEEXPRESSION,
		PROPERTY_GROUPDNEXPRESSION,
		PROPERTY_USERATTRIBUTEEXPRESSIONS,
		PROPERTY_REQUESTHEADEREXPRESSIONS,
		PROPERTY_PARENTRESOURCEID,
		PROPERTY_RESOURCETYPE,
		PROPERTY_RESOURCEPROPERTY };
	
	/**
	 * Each default pairs with one key in ALL_PROPS; all are empty strings except doAndQuery.
	 */
	static final String PROPERTY_TARGETURI_DEFAULT="";
	/**
	 * This is the only boolean default, yet Rule exposes doAndQuery as a String through
	 * setDoAndQuery and getDoAndQuery.
	 */
	static final boolean PROPERTY_DOANDQUERY_DEFAULT=true;
	static final String PROPERTY_USERDNEXPRESSION_DEFAULT="";
	static final String PROPERTY_DOMAINNAMEEXPRESSION_DEFAULT ="";
	static final String PROPERTY_GROUPDNEXPRESSION_DEFAULT="";
	static final String PROPERTY_USERATTRIBUTEEXPRESSIONS_DEFAULT="";
	static final String PROPERTY_REQUESTHEADEREXPRESSIONS_DEFAULT="";
	static final String PROPERTY_PARENTRESOURCEID_DEFAULT="";
	static final String PROPERTY_RESOURCETYPE_DEFAULT="";
	static final String PROPERTY_RESOURCEPROPERTY_DEFAULT="";

	static final String SP_GET="spwRuleV1Get";
	static final String SP_SET="spwRuleV1Set";
	/**
	 * RuleFactory passes this name to the XType service to find the rule XType ID.
	 */
	static final String DBO_NAME="wm_xt_rule";
}
