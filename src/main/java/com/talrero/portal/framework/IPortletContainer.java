package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portletcontainer.IActionRequestData;
import com.talrero.portal.framework.portletcontainer.IActionResponseData;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.IRenderRequestData;
import com.talrero.portal.framework.portletcontainer.IRenderResponseData;
import com.talrero.portal.system.IComponentProvider;

import java.util.Collection;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface defining the methods necessary for a portlet container.
 * 
 * 
 * @exclude
 */
public interface IPortletContainer extends IComponentProvider {
	/**
	 * This method is called when a portlet Application is started. Validates the
	 * web-app and stores an PortletApplication object into the global portal
	 * context.
	 *
	 * @param context the ServletContext corresponding to the portlet application.
	 * @throws PortalException If the web-app is malformed.
	 */
	void registerPortletApplication(ServletContext context) throws PortalException;

	/**
	 * This method is called when a portlet Application is stopped. Removes the
	 * corresponding Portlet application object from the Global Portal Context.
	 *
	 * @param context the ServletContext corresponding to the portlet application.
	 */
	void unregisterPortletApplication(ServletContext context);

	/**
	 * This method is called to get the portlet application corresponding to the
	 * given context path.
	 * 
	 * @param contextPath the context path of the portlet application.
	 * @return the portlet application corresponding to the given context path.
	 */
	IPortletApplication getPortletApplication(String contextPath);

	/**
	 * Renders the content of the portlet.
	 * @param req the servlet request.
	 * @param resp the servlet response.
	 * @param data the RenderRequest data for the portlet.
	 * @throws PortalException when unable to render the portlet.
	 */
	IRenderResponseData renderPortlet(HttpServletRequest req, HttpServletResponse resp,
			IRenderRequestData data) throws PortalException;

	/**
	 * Processes the portlet action.
	 * @param req the servlet request.
	 * @param resp the servlet response.
	 * @param data the ActionRequest data for the portlet.
	 * @throws PortalException when unable to process the portlet action.
	 */
	IActionResponseData processPortletAction(HttpServletRequest req, HttpServletResponse resp,
			IActionRequestData data) throws PortalException;

	/**
	 * Gets the portlet modes supported by the container.
	 * @return Collection of portlet modes supported by the container.
	 */
	Collection<PortletMode> getSupportedPortletModes();

	/**
	 * Checks if the portlet mode is supported by the container.
	 * @param portletMode the PortletMode whose support has to be validated.
	 * @return true if the PortletMode is supported by the container, false otherwise.
	 */
	boolean isPortletModeSupported(PortletMode portletMode);

	/**
	 * Gets the window states supported by the container.
	 * @return Collection of window states supported by the container.
	 */
	Collection<WindowState> getSupportedWindowStates();

	/**
	 * Checks if the window state is supported by the container.
	 * @param ws the WindowState whose support has to be validated.
	 * @return true if the WindowState is supported by the container, false otherwise.
	 */
	boolean isWindowStateSupported(WindowState ws);

	/**
	 * Gets the portlet modes supported by a particular portlet of the specified
	 * application.
	 * @param context The container specific name of the web application.
	 * @param portletName name of the portlet whose supported modes are to be
	 * retrieved.
	 * @param markup	markup for which the supported modes are to be
	 * retrieved.
	 * @return	The Collection of portlet modes supported by the specified
	 * portlet, otherwise return the modes of the portlet application as a
	 * whole.
	 */
	Collection<PortletMode> getPortletModes(String context, String portletName, String markup);

	/**
	 * Checks if JSR 0168 portletMode is supported by the portlet.
	 * @param context ServletContext Name of the portlet application.
	 * @param portletName name of the portlet whose supported modes are to be retrieved.
	 * @param portletMarkup 	markup for which the modes are checked.
	 * @param portletMode the PORTLET_MODE whose support is checked.
	 * @return <code> true </code> if mode is supported,<code> false </code>
	 * otherwise..
	 */
	boolean isModeSuported(String context, String portletName, String portletMarkup, PortletMode portletMode);

	/**
	 * Gets the window states supported by the specified portlet application.
	 * @param context ServletContext Name of the portlet application.
	 * @return Collection of window states supported by the specified portlet application.
	 */
	Collection<WindowState> getWindowStates(String context);

	/**
	 * Checks if the window state is applicable to the portlet application.
	 * @param windowState the WindowState whose support has to be validated.
	 * @param context : ServletContext Name of the portlet application.
	 * @return true if the WindowState is supported by the portlet application, false otherwise.
	 */
	boolean isStateSupported(WindowState windowState, String context);
}
