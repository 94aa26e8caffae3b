/*
 * Declares a "war" install service that derives context paths from WAR file names or servlet
 * contexts, and finds a servlet context by its path.
 */
package com.talrero.portal.service.install.impl.web;

import com.talrero.portal.service.install.IInstallService;

import javax.servlet.ServletContext;

public interface IWebApplicationInstallService extends IInstallService 
{
	public static final String CONTEXT_PATH_PARAMETER = "contextPath";

	public static final String SERVICE_NAME = "war";
	
	public String getContextPath(String warFilename) ;
	public String getContextPath(ServletContext context) ;
	public ServletContext getServletContext(String contextPath) ;

}
