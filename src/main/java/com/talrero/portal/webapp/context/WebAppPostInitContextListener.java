/*
 * On web app startup, turns the context path into an app name and asks each registered component
 * provider to initialize its deferred components for that app. It then passes the servlet context
 * to the install mechanics. A PortalException from any step is logged as a warning and not
 * rethrown. The provider step runs only for a non-empty context path, but the mechanics step runs
 * every time, even for the root context or a null servlet context.
 */
package com.talrero.portal.webapp.context;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.mech.install.WebApplicationInstallMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PathUtil;

import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet context listener that processes deferred webapp components once
 * the web application context has been initialized.
 */
public class WebAppPostInitContextListener implements ServletContextListener {
    
    /**
     * The logger
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    
	public void contextInitialized(ServletContextEvent sce) {
		try {
            // get the servlet context of the web-application that's just completed
            // booting up
            ServletContext servletContext = sce.getServletContext();
            if(servletContext != null) {
                String appName = servletContext.getContextPath();
                
                // The root context has an empty path, so it gets no app name and no provider is
                // notified.
                if(!StringTools.isEmpty(appName)) {
                    appName = PortalSystem.fixMWSURI(appName);
                    // Non-root context paths begin with "/", so removing it makes, for example,
                    // "/app" into the bare name "app".
                    appName = PathUtil.removeStartingSlash(appName);
                    
                    // initialize deferred web-app components
                    Collection providers = PortalSystem.getComponentProviders().values();
                    for(Object providerObj : providers) {
                        // The collection is untyped, so an entry that is not an IComponentProvider
                        // is skipped.
                        if(providerObj instanceof IComponentProvider) {
                            ((IComponentProvider)providerObj).initDeferredWebAppComponents(appName);
                        }
                    }
                }
            }
            
            IMechanicsManager mm = 
            	PortalSystem.getComponentProvider(IMechanicsManager.class);
        	IURI uri = PortalSystem.getPortalSystem().acquireURI(
    			"/install/temp.war");

        	// The URI only selects which mechanics to use. The cast assumes they are install
        	// mechanics, and a ClassCastException here is not caught by the handler below.
        	WebApplicationInstallMechanics mechanics = (WebApplicationInstallMechanics) 
    			mm.getMechanics(uri);
            
            mechanics.postInstallServletContext(servletContext);
            
        } catch (PortalException pe) {
            logger.warn(pe.getMessage(), pe);
        }		
	}

	public void contextDestroyed(ServletContextEvent sce) {
	}

}
