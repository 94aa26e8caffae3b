package com.talrero.portal.webapp.config;

import com.talrero.portal.system.IComponent;

import java.util.Date;

/**
 * ICafAppConfig represents the application descriptor for a single caf:application element 
 * contained within a conf.xml file.
 */
public interface ICafAppConfig extends IComponent
{	
    /**
     * Declared without documentation; the shown code gives no rule for null or for what it is
     * measured against.
     */
    public Date getLastModified();
	/**
	 * Gets the web.xml app configuration for the app, if there is one.
	 * 
	 * @return the app configuration for the application or null.
	 */
	public ICafWebAppConfig getCafWebAppConfig();
	
	/**
	 * Sets the app configuration for the application.
	 * 
	 * @param webAppConfig the app config or null.
	 */
	public void setCafWebAppConfig(ICafWebAppConfig webAppConfig);

	/**
	 * Gets the portlet.xml app configuration for the app, if there is one.
	 * 
	 * @return the portlet configuration for the application or null.
	 */
	public ICafPortletAppConfig getCafPortletAppConfig();
	
	/**
	 * Sets the portlet configuration for the application.
	 * 
	 * @param portletAppConfig the portlet app config or null.
	 */
	public void setCafPortletAppConfig(ICafPortletAppConfig portletAppConfig);

}
