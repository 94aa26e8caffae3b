/*
 * Runs a portlet request whose inputs arrive as request attributes under
 * "com.talrero.portal.portletcontainer." keys rather than as parameters. Each call either looks up
 * a resource bundle and hands it back as a request attribute, or passes the window, request data,
 * response data and action flag to PortletApplicationHandler.process. The handler is created in
 * init, so service needs init to have run first.
 */
package com.talrero.portal.framework.portletcontainer.servlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.portletcontainer.IPortletRequestData;
import com.talrero.portal.framework.portletcontainer.IPortletResponseData;
import com.talrero.portal.framework.portletcontainer.IPortletWindow;
import com.talrero.portal.framework.portletcontainer.impl.PortletApplicationHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lets the servlet container parse multipart request bodies sent to this servlet.
 */
@MultipartConfig
public class PortletServlet extends HttpServlet {

    private static final long serialVersionUID = 3867987374039581673L;

    /**
     * One handler is created in init and shared by all requests this servlet instance serves.
     */
    private PortletApplicationHandler m_handler = null;

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        m_handler = new PortletApplicationHandler();
    }

    protected void service(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException, IOException {
        // A missing flag counts as false and leads to normal processing.
        boolean isToGetBundle = false;
        Boolean b = (Boolean) servletRequest.getAttribute("com.talrero.portal.portletcontainer.isToGetBundle");
        if (b != null) {
            isToGetBundle = b.booleanValue();
        }
        if (isToGetBundle) { //only get resource bundle
            String portletAppName = (String)servletRequest.getAttribute("com.talrero.portal.portletcontainer.portletAppName");
            String portletName = (String)servletRequest.getAttribute("com.talrero.portal.portletcontainer.portletName");
            ResourceBundle bundle = m_handler.getBundle(portletAppName, portletName, (Locale)servletRequest.getAttribute("com.talrero.portal.portletcontainer.localeForBundle"));
            // In bundle mode the result goes back to the caller on the same request object, and
            // nothing is written to the response.
            servletRequest.setAttribute("com.talrero.portal.portletcontainer.bundle", bundle);
            return;
        }

        // Get servlet request attributes for portlet processing
        IPortletWindow portletWindow = (IPortletWindow) servletRequest.getAttribute("com.talrero.portal.portletcontainer.portletWindow");
        IPortletRequestData requestData = (IPortletRequestData) servletRequest.getAttribute("com.talrero.portal.portletcontainer.requestData");
        IPortletResponseData responseData = (IPortletResponseData) servletRequest.getAttribute("com.talrero.portal.portletcontainer.responseData");
        Boolean isAction = (Boolean) servletRequest.getAttribute("com.talrero.portal.portletcontainer.isAction");

        // All four attributes are required, so a missing one stops the call before the handler
        // runs.
        if (portletWindow == null || requestData == null || responseData == null || isAction == null) {
            throw new ServletException("Invalid portlet servlet request");
        }

        try {
            m_handler.process(getServletContext(), servletRequest, servletResponse, requestData, responseData, portletWindow, isAction.booleanValue());
        }
        catch (PortalException pe) {
            // Wrapping the PortalException lets it pass through the servlet API's checked
            // exceptions.
            throw new ServletException(pe);
        }
    }
}
