/*
 * Deprecated grouping of portlet methods under a name, with an enabled flag; the two constants
 * give group names.
 */
package com.talrero.portal.service.portlet.info;

/**
 * @deprecated 
 */
@Deprecated
public interface IPortletMethodGroupInfo
{
	public final static String METHODGROUP_WEBAPPLICATION = "webapplication";
	public final static String METHODGROUP_WEBSERVICE = "webservice";
	
	public String getGroup();
	public void setGroup(String name);
	

	public IPortletMethodInfo getMethod(String name);
	public IPortletMethodInfo[] getMethods();

	public boolean isEnabled();
	public void setEnabled(boolean enable);
}
