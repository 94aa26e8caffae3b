/*
 * Portlet bean that reads and writes the shortcut target values as string properties keyed by the
 * shared constants, unlike the integer accessors on the thing.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Concrete portlet bean.
 */
public class Shortcut extends DBOPortletBean implements IShortcutConstants
{

	private static final long serialVersionUID = 5675892241283976383L;

	public void setTargetDbID(String value)
	{
		this.setProperty(PROPERTY_TARGETDBID,value);
	}

	public void setTargetXType(String value)
	{
		this.setProperty(PROPERTY_TARGETXTYPE,value);
	}

	public void setTargetDataSource(String value)
	{
		this.setProperty(PROPERTY_TARGETDATASOURCE,value);
	}

	/**
	 * Returns the stored property as a string through the base class, without parsing it to an
	 * integer.
	 */
	public String getTargetDbID()
	{
		return this.getPropertyAsString(PROPERTY_TARGETDBID);
	}

	public String getTargetXType()
	{
		return this.getPropertyAsString(PROPERTY_TARGETXTYPE);
	}

	public String getTargetDataSource()
	{
		return this.getPropertyAsString(PROPERTY_TARGETDATASOURCE);
	}

	public void release()
	{
		super.release();
	}
}
