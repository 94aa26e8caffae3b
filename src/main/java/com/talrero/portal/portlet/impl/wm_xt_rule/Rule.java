/*
 * Wraps a stored rule as a portlet bean. Its getters and setters go through the inherited property
 * map, keyed by the IRuleConstants names, and every value is passed and returned as a String.
 */
package com.talrero.portal.portlet.impl.wm_xt_rule;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * DBO-based wrapper for the Rule XType. </p>
 * 
 */
public class Rule 
	extends DBOPortletBean 
	implements IRuleConstants {
	
	private static final long serialVersionUID = 6331452127625885766L;

	/**
	 * Each setter stores its value under one key from ALL_PROPS, with no validation or type
	 * conversion.
	 */
	public void setTargetURI(String value) { setProperty(PROPERTY_TARGETURI,value); }
	/**
	 * Takes a String even though PROPERTY_DOANDQUERY_DEFAULT is boolean, so the flag is carried as
	 * text here.
	 */
	public void setDoAndQuery(String value) { setProperty(PROPERTY_DOANDQUERY,value); }
	public void setUserDnExpression(String value) { setProperty(PROPERTY_USERDNEXPRESSION,value); }
	public void setDomainNameExpression(String value) { setProperty(PROPERTY_DOMAINNAMEEXPRESSION,value); }
	public void setGroupDnExpression(String value) { setProperty(PROPERTY_GROUPDNEXPRESSION,value); }
	public void setUserAttributeExpressions(String value) { setProperty(PROPERTY_USERATTRIBUTEEXPRESSIONS,value); }
	public void setRequestHeaderExpressions(String value) { setProperty(PROPERTY_REQUESTHEADEREXPRESSIONS,value); }
	public void setParentResourceID(String value) { setProperty(PROPERTY_PARENTRESOURCEID,value); }
	public void setResourceType(String value) { setProperty(PROPERTY_RESOURCETYPE,value); }
	public void setResourceProperty(String value) { setProperty(PROPERTY_RESOURCEPROPERTY,value); }
	
	/**
	 * Each getter reads its key back as a String through getPropertyAsString; no default from
	 * IRuleConstants is applied here.
	 */
	public String getTargetURI() { return getPropertyAsString(PROPERTY_TARGETURI); }
	public String getDoAndQuery() { return getPropertyAsString(PROPERTY_DOANDQUERY); }
	public String getUserDnExpression() { return getPropertyAsString(PROPERTY_USERDNEXPRESSION); }
	public String getDomainNameExpression() { return getPropertyAsString(PROPERTY_DOMAINNAMEEXPRESSION); }
	public String getGroupDnExpression() { return getPropertyAsString(PROPERTY_GROUPDNEXPRESSION); }
	public String getUserAttributeExpressions() { return getPropertyAsString(PROPERTY_USERATTRIBUTEEXPRESSIONS); }
	public String getRequestHeaderExpressions() { return getPropertyAsString(PROPERTY_REQUESTHEADEREXPRESSIONS); }
	public String getParentResourceID() { return getPropertyAsString(PROPERTY_PARENTRESOURCEID); }
	public String getResourceType() { return getPropertyAsString(PROPERTY_RESOURCETYPE); }
	public String getResourceProperty() { return getPropertyAsString(PROPERTY_RESOURCEPROPERTY); }
	
	/**
	 * Only delegates to DBOPortletBean.release and adds no cleanup of its own.
	 */
	public void release() {
		super.release();
	}

}
