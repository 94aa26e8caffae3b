/*
 * Looks up deployed Jetty web applications by context name and refreshes OSGi bundle wiring
 * through the system bundle's FrameworkWiring. Both parts check for a running environment first:
 * without a Jetty server or a bundle context, the lookups give null and a pending-removal refresh
 * does nothing. A refresh in OSGi runs asynchronously, so refresh turns it into a blocking call by
 * waiting on a latch that the framework listener releases, for up to REFRESH_TIMEOUT seconds.
 */
package com.talrero.rtl.util;

import com.talrero.portal.system.impl.PortalSystemActivator;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.jetty7.JettySystem;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.wiring.FrameworkWiring;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the deployed web applications and to bundle wiring in the OSGi runtime.
 */
public class RuntimeUtilOsgi {

    private static final Logger logger = LoggerFactory.getLogger(RuntimeUtilOsgi.class);

    /** Longest wait for a package refresh, in seconds. */
    private static final long REFRESH_TIMEOUT = 120;

    /**
     * The deployed web application with that context name (context path without the leading
     * slash; "" for the root context), or null.
     */
    public static WebAppContext getWebAppContext(String name) {
        JettySystem jetty = JettySystem.getInstance();
        Server server = jetty == null ? null : jetty.getServer();
        if (server == null || name == null)
            return null;
        // Normalizes the name to the form of a context path, so "shop", "/shop/" and "shop/" all
        // become "/shop", and "" becomes "/".
        String wanted = "/" + PathUtil.removeStartingSlash(PathUtil.removeTrailingSlash(name));
        for (Handler h : server.getChildHandlersByClass(WebAppContext.class)) {
            WebAppContext ctx = (WebAppContext) h;
            // An exact, case-sensitive comparison, and the first matching context is the one
            // returned.
            if (wanted.equals(ctx.getContextPath()))
                return ctx;
        }
        return null;
    }

    public static ServletContext getServletContext(String name) {
        WebAppContext ctx = getWebAppContext(name);
        return ctx == null ? null : ctx.getServletContext();
    }

    private static FrameworkWiring getFrameworkWiring() {
        BundleContext bc = PortalSystemActivator.getBundleContext();
        // Bundle 0 is the OSGi system bundle, which is the one that adapts to FrameworkWiring.
        return bc == null ? null : bc.getBundle(0).adapt(FrameworkWiring.class);
    }

    /**
     * Refreshes the bundles that were updated or uninstalled but are still wired, and waits until
     * the refresh is done. Outside OSGi this does nothing.
     */
    public static void refreshRemovalPendingBundles() {
        FrameworkWiring wiring = getFrameworkWiring();
        if (wiring == null)
            return;
        Collection<Bundle> pending = wiring.getRemovalPendingBundles();
        // When nothing is pending, this skips the refresh and the wait.
        if (!pending.isEmpty())
            refresh(wiring, pending);
    }

    public static void refreshBundle(Bundle bundle) {
        FrameworkWiring wiring = getFrameworkWiring();
        // Unlike refreshRemovalPendingBundles, a refresh of one named bundle outside OSGi is an
        // error rather than a no-op.
        if (wiring == null)
            throw new IllegalStateException("No OSGi framework to refresh " + bundle);
        refresh(wiring, Collections.singleton(bundle));
    }

    private static void refresh(FrameworkWiring wiring, Collection<Bundle> bundles) {
        final CountDownLatch done = new CountDownLatch(1);
        // The listener counts down on any event, including ERROR, so the waiting thread is also
        // released when the refresh fails; the latch count of 1 makes any later events harmless.
        wiring.refreshBundles(bundles, event -> {
            if (event.getType() == FrameworkEvent.ERROR)
                logger.warn("Bundle refresh error", event.getThrowable());
            done.countDown();
        });
        try {
            // On timeout the method only logs a warning and returns, so callers may go on while
            // the refresh is still running.
            if (!done.await(REFRESH_TIMEOUT, TimeUnit.SECONDS))
                logger.warn("Bundle refresh not finished after " + REFRESH_TIMEOUT + " s: " + bundles);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see the interruption; the method stops
            // waiting at once.
            Thread.currentThread().interrupt();
        }
    }

    public static void startBundle(Bundle bundle) throws InitializationException {
        try {
            bundle.start();
        } catch (BundleException e) {
            // Wraps the failure so that callers deal with a single initialization exception type.
            throw new InitializationException(e);
        }
    }
}
