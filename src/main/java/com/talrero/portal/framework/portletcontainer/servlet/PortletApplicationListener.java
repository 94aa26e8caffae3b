/*
 * Connects servlet-context lifecycle events to the portal's portlet container. On startup, a web
 * application is registered only if it has both /WEB-INF/portlet.xml and /WEB-INF/web.xml. On
 * shutdown, it is unregistered from the container the portlet web manager holds under the key
 * "jsr168". Both methods reach the portal through PortalSystem's component provider for
 * IWebApplication.
 */
package com.talrero.portal.framework.portletcontainer.servlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletWebManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.impl.PortletContainer;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletApplicationListener implements ServletContextListener {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public void contextInitialized(ServletContextEvent sce) {
        ServletContext sc = sce.getServletContext();
        logger.info("Web Application initialized: " + sc.getServletContextName());
        IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
        // The container is fetched before the descriptor checks, so it is looked up even for
        // applications that end up not registered.
        PortletContainer portletContainer = (PortletContainer) webApplication.getPortletContainer();

        // check if it has portlet.xml
        InputStream portletAppDescriptor = sc.getResourceAsStream("/WEB-INF/portlet.xml");
        // The stream only tests whether the resource exists (null means absent), so it is closed
        // at once and a close failure is ignored.
        if (portletAppDescriptor == null) {
            logger.info("Portlet descriptor is not found, NOT a portlet application");
            return;
        }
        else {
            try {
                portletAppDescriptor.close();
            }
            catch (IOException e) {
            }
        }

        // check if it has web.xml
        InputStream portletWebAppDescriptor = sc
                .getResourceAsStream("/WEB-INF/web.xml");
        // An application with portlet.xml but no web.xml is treated as legacy and is not
        // registered.
        if (portletWebAppDescriptor == null) {
            logger.info("Portlet web application descriptor is not found, this is a legacy portlet application");
            return;
        }
        else {
            try {
                portletWebAppDescriptor.close();
            }
            catch (IOException e) {
            }
        }

        try {
            portletContainer.registerPortletApplication(sc);
        }
        catch (PortalException e) {
            // A registration failure is only logged, so the web application's own startup goes on.
            logger.error(e.getMessage(), e);
        }
    }

    public void contextDestroyed(ServletContextEvent sce) {
        ServletContext sc = sce.getServletContext();
        logger.info("Web Application destroyed: " + sc.getServletContextName());
        IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
        // If the component or its web manager is absent, nothing is unregistered and no exception
        // is raised.
        if (webApplication == null) {
            return;
        }
        IPortletWebManager portletWebManager = webApplication.getPortletWebManager();
        if (portletWebManager == null) {
            return;
        }
        PortletContainer portletContainer = (PortletContainer) portletWebManager.getPortletContainer("jsr168");
        portletContainer.unregisterPortletApplication(sc);
    }

}
