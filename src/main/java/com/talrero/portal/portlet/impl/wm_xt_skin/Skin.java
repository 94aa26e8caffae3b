/*
 * Keeps the three skin attributes in the DBOPortletBean property map under the ISkinConstants keys
 * and reads them back as strings. Unlike SkinThing, it does no loading or saving of its own and
 * returns the client-side path without the context-path prefix.
 */
package com.talrero.portal.portlet.impl.wm_xt_skin;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Skin extends DBOPortletBean implements ISkinConstants
{
	private static final long serialVersionUID = 7931888720030597177L;
	
	public void setServersideResourcePath(String value)
	{
		setProperty(PROPERTY_SERVERSIDERESOURCEPATH,value);
	}
	public void setClientsideResourcePath(String value)
	{
		setProperty(PROPERTY_CLIENTSIDERESOURCEPATH,value);
	}
	public void setCssPreview(String value)
	{
		setProperty(PROPERTY_CSSPREVIEW,value);
	}

	public String getServersideResourcePath()
	{
		return getPropertyAsString(PROPERTY_SERVERSIDERESOURCEPATH);
	}
	public String getClientsideResourcePath()
	{
		return getPropertyAsString(PROPERTY_CLIENTSIDERESOURCEPATH);
	}
	public String getCssPreview()
	{
		return getPropertyAsString(PROPERTY_CSSPREVIEW);
	}

}
