/*
 * At servlet context start-up, replaces the multipart settings of the servlet registered as
 * "PortalServlet" with a wrapper. Uploads keep the configured file-size threshold and per-file
 * limit, but spool to the temp directory from FileUtil and have their total size capped by a
 * system property. Only a Jetty ServletHolder.Registration is changed; any other kind of
 * registration, or none at all, is left as it is.
 */
package com.talrero.portal.framework.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.rtl.util.FileUtil;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRegistration;

import org.eclipse.jetty.servlet.ServletHolder;

public class PortalServletMultiPartConfigInit implements ServletContextListener {
    /**
     * default maximum content-length of a posted servlet request, in bytes
     */
    protected static final int DEFAULT_MAX_POST_SIZE = 1048576;
    
    protected static final long ONE_MB = 1048576L;
    
    protected static final String MAX_SIZE_KEY = "rtl.util.MaxPublishSize";

    @Override
    public void contextDestroyed(ServletContextEvent sce) {

    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {

        ServletRegistration servletRegistration = sce.getServletContext().getServletRegistration("PortalServlet");
        if (servletRegistration instanceof ServletHolder.Registration) {
            ServletHolder.Registration reg = (ServletHolder.Registration)servletRegistration;
            MultipartConfigElement multipartConfig = reg.getMultipartConfig();
            MultipartConfigElementWrapper wrappedMultipartConfig = new MultipartConfigElementWrapper(multipartConfig);
            reg.setMultipartConfig(wrappedMultipartConfig);
        }
    }
    
    /**
     * Delegates the file-size threshold and the per-file limit to the wrapped element when there
     * is one, and otherwise falls back to the defaults of the one-argument superclass constructor;
     * the location always comes from that constructor.
     */
    static class MultipartConfigElementWrapper extends MultipartConfigElement {
        
        private MultipartConfigElement wrapped = null;

        public MultipartConfigElementWrapper(MultipartConfigElement wrapped) {

            super(FileUtil.getTempDirectory());
            this.wrapped = wrapped;
        }

        @Override
        public int getFileSizeThreshold() {

            if (wrapped != null) {
                return wrapped.getFileSizeThreshold();
            }
            return super.getFileSizeThreshold();
        }

        @Override
        public String getLocation() {

            return super.getLocation();
        }

        @Override
        public long getMaxFileSize() {

            if (wrapped != null) {
                return wrapped.getMaxFileSize();
            }
            return super.getMaxFileSize();
        }

        @Override
        public long getMaxRequestSize() {
            // The property is read on every call, so a change applies to later requests. Its value
            // is in megabytes: "5" gives 5 × 1048576 = 5242880 bytes. An unset or empty value
            // gives 1048576 bytes, and a non-numeric one throws NumberFormatException.
            long maxSize = -1L;
            String maxPostSize = System.getProperty(MAX_SIZE_KEY);
            if (StringTools.isEmpty(maxPostSize)) {
                maxSize = DEFAULT_MAX_POST_SIZE;
            } else {
                maxSize = Long.parseLong(maxPostSize) * ONE_MB;
            }
            return maxSize;
        }
    }
}
