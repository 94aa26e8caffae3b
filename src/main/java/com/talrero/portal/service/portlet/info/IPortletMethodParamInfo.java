/*
 * Deprecated name and type pair for one portlet method parameter, both held as strings.
 */
package com.talrero.portal.service.portlet.info;

/**
 * @deprecated 
 */
@Deprecated
public interface IPortletMethodParamInfo
{	

	public String getName();
	public void setName(String name);
	
	public String getType();
	public void setType(String type);
}
