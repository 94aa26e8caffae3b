/*
 * Builds a FacesContext for a portlet application while that application's class loader is the
 * thread's context class loader. getFacesContext finds the loader by the servlet context's name,
 * going through the portal's web application and portlet container. It swaps that loader in and
 * asks PortalFacesContextFactory for a context for webAppID. On success it stores the previous
 * loader and the servlet context name in the new context's request map, so whoever finishes with
 * the context can find the loader to put back.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.faces.context.PortalFacesContextFactory;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.system.PortalSystem;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

public class TaskRulesResolverHelper {

    /**
     * Request-map keys: this one holds the servlet context name, and the next holds the class
     * loader that was current before the swap.
     */
    private static final String CAF_RULES_RESOLVER_HANDLER_KEY = "_cafrulesresolverHandlerID";
    private static final String CAF_RULES_CLASSLOADER_KEY = "_cl";

    /**
     * The loader is looked up by the servlet context's name, while webAppID is used only for the
     * faces context factory.
     */
    public static FacesContext getFacesContext(String webAppID, ServletContext context) throws PortalException {
        String servletContextName = context.getServletContextName();
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        // The lookup runs before the swap, so any exception thrown here leaves the thread's loader
        // untouched and propagates unwrapped.
        ClassLoader cl = getClassLoader(context);
        // the web application's class loader stays set when a context is returned; the previous one
        // is kept in its request map
        Thread.currentThread().setContextClassLoader(cl);
        try {
            FacesContext result = createFacesContext(webAppID);
            if (result != null) {
                Map<String, Object> requestMap = result.getExternalContext().getRequestMap();
                requestMap.put(CAF_RULES_CLASSLOADER_KEY, currentClassLoader);
                requestMap.put(CAF_RULES_RESOLVER_HANDLER_KEY, servletContextName);
            } else {
                // nowhere to record the previous loader, so it is put back here
                Thread.currentThread().setContextClassLoader(currentClassLoader);
            }
            return result;
        } catch (Exception e) {
            // On failure the previous loader is restored here too, so a failed call leaves the
            // thread unchanged.
            Thread.currentThread().setContextClassLoader(currentClassLoader);
            // Exceptions from createFacesContext arrive here already wrapped in PortalException,
            // so they end up wrapped a second time.
            throw new PortalException(e);
        }
    }

    private static ClassLoader getClassLoader(ServletContext context) {
        String servletContextName = context.getServletContextName();
        return getClassLoader(servletContextName);
    }

    private static ClassLoader getClassLoader(String webAppID) {
        IWebApplication webapp = PortalSystem.getComponentProvider(IWebApplication.class);
        IPortletContainer container = webapp.getPortletContainer();
        IPortletApplication app = container.getPortletApplication(webAppID);
        return app.getClassLoader();
    }

    private static FacesContext createFacesContext(String webAppID) throws PortalException {
        try {
            return PortalFacesContextFactory.createContext(webAppID);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }
}
