package com.talrero.portal.framework;

import com.talrero.portal.framework.propertyeditor.IPropertyEditorManager;
import com.talrero.portal.framework.web.IWebAppRuntimeConfigManager;
import com.talrero.portal.system.IComponentProvider;

/**
 * Interface representing this server app.
 * @exclude
 */
public interface IWebApplication extends IComponentProvider {
	 
	/**
	  * Gets Current Resource Resolver.
	  * 
	  * @return Instance of currentResourceResolver.
	  */	
	ICurrentResourceResolver getCurrentResourceResolver();

	/**
	 * Gets the portal servlet.
	 * 
	 * @return Instance of the portal servlet.
	 */
	IPortalServlet getPortalServlet();

	/**
	 * Gets Authentication Manager.
	 * 
	 * @return Instance of authentication manager. 
	 */
	IAuthManager getAuthManager();

	/**
	 * Gets Session Manager.
	 * 
	 * @return Instance of ISessionManager. 
	 */
	ISessionManager getSessionManager();

	/**
	 * Gets Dispatch Manager.
	 * 
	 * @return Instance of Dispatch Manager. 
	 */
	IDispatchManager getDispatchManager();

	/**
	 * Gets Presentation Manager.
	 * 
	 * @return Instance of Presentation manager.
	 */
	IPresentationManager getPresManager();

	/**
	 * Gets the component responsible for managing property editors.
	 *  
	 * @return The component responsible for managing property editors. 
	 */
	public IPropertyEditorManager getPropertyEditorManager();

	/**
	 * Gets the error manager component for this web application.
	 * 
	 * @return The error manager component for this web application.
	 */
	IErrorManager getErrorManager();

	
	/**
	 * Gets the portlet Container.
	 * @return Portlet container component for this web application.
	 */
	public IPortletContainer getPortletContainer();
	
	/**
	 * Gets the PortletWebManager component
	 * @return The portletWebManager for this app.
	 */
	public IPortletWebManager getPortletWebManager();


	/**
	 * Accessor for the runtime configuration manager, registered under
	 * WEBAPP_RUNTIME_CONFIG_MANAGER in IWebApplicationNames.
	 */
	public IWebAppRuntimeConfigManager getWebAppRuntimeConfigManager();
}
