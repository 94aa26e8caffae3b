/*
 * Registers a web application as a portlet application in this container. The servlet context name
 * becomes the application name. A PortletApplication is initialized for the "runtime" phase with
 * this container as its component provider, then stored in m_components under its component name.
 * The whole call is timed through PerfUtil.
 */
package com.talrero.portal.framework.portletcontainer.impl;

import com.talrero.portal.PortalException;
import com.talrero.rtl.util.PerfUtil;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletContainerIS extends PortletContainer
{
    private Logger  logger      = LoggerFactory.getLogger(getClass());

    /**
     * @see com.talrero.portal.framework.IPortletContainer
     *      #registerPortletApplication(javax.servlet.ServletContext)
     */
    @Override
    public void registerPortletApplication(ServletContext servletContext) throws PortalException
    {
        // actionEnd sits in the finally block, so the timing is closed on the early return and on
        // exceptions as well.
        Object id = PerfUtil.actionInit("MWSInternal/webapp","registerPortletApp");
        PerfUtil.actionStart(id);
        try
        {
            String portletAppName = servletContext.getServletContextName();
            if (logger.isDebugEnabled())
            {
                logger.debug("registerPortletApplication: " + portletAppName);
            }
            if (portletAppName == null)
            {
                // without a context name the application cannot be registered
                logger.error("Cannot get portletAppName from this context: " + servletContext);
                // A missing context name is only logged. The caller gets no exception and nothing
                // is registered.
                return;
            }
            PortletAppInitData pad = new PortletAppInitData(portletAppName, servletContext);
            PortletApplication pa = new PortletApplication();
            pa.init(pad, "runtime");
            // The provider is set after init, so the application refers back to this container
            // once it is stored.
            pa.setComponentProvider(this);
            m_components.put(pa.getComponentName(),pa);
        }
        finally
        {
            PerfUtil.actionEnd(id);
        }
    }
}
