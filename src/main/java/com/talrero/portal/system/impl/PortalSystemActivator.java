/*
 * Serves as the OSGi entry point for the portal system. `start` records the bundle context,
 * applies class-loading workarounds for javax.activation and StAX, and resolves the config
 * location and phase-provider class from system properties. It then runs the provider's pre-init
 * synchronously and hands the full startup to a single background thread, so the bundle activation
 * returns quickly. `stop` clears the context, runs the shutdown manager and shuts down the portal
 * system if one was created.
 */
package com.talrero.portal.system.impl;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IPhaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.start.Main;
import com.talrero.portal.webservices.wsclient.PortalArtifactFactory;
import com.talrero.rtl.process.ShutdownManager;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Session;
import javax.xml.stream.XMLInputFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalSystemActivator implements BundleActivator {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Static so other classes can reach the context through `getBundleContext`; it holds a value
     * only between `start` and `stop`.
     */
    private static BundleContext context;

    public static BundleContext getBundleContext() {
        return context;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        PortalSystemActivator.context = bundleContext;
        // Both workarounds run before any system property or provider is loaded, so that
        // mail/activation and StAX lookups made during initialization already find their
        // implementations.
        workaroundJavaxActivationConfigBug();
        workaroundSTaXConfigBug();
        // initialize system properties
        Main.initSystemProperties();

        String configLoc = PortalSystem.getSystemProperty("portal.properties", "config:/portal.properties");
        // Covers a property that is present but blank, which the default argument alone would not
        // replace.
        if (StringTools.isEmpty(configLoc)) {
            configLoc = "config:/portal.properties";
        }

        IPhaseProvider phaseProvider = null;
        String phaseManager = PortalSystem.getSystemProperty("portal.phaseProvider.class", "com.talrero.portal.system.init.impl.PartitionPhaseProvider");
        try {
            // Loaded through the bundle's own class loader, so the configured provider class must
            // be visible to this bundle.
            Class<?> clazz = bundleContext.getBundle().loadClass(phaseManager);
            phaseProvider = (IPhaseProvider) clazz.newInstance();

            phaseProvider.preInit(configLoc);
        } catch (InitializationException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Any failure here stops the JVM with status 1 rather than letting the bundle start
            // half-initialized. An `InitializationException` keeps its own message; reflection
            // failures get a generic one.
            String message = e instanceof InitializationException ? e.getMessage() : "Initialization failure of MWS phase manager, shutting down";
            logger.error(message, e);
            System.exit(1);
            return;
        }

        // queue up the heavy initialization to a separate thread
        ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("MWS Startup", false));
        // `shutdown` right after `submit` lets the single worker thread finish this one task and
        // then exit, without blocking `start`. The returned `Future` is discarded.
        executor.submit(new StartupWorker(phaseProvider));
        executor.shutdown();
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        PortalSystemActivator.context = null;

        try {
            ShutdownManager.doShutdown();
        } catch (ExceptionInInitializerError e) {
            // swallow exception because this should not really happen
        }

        // Null when startup failed before a portal system was created; skipping it avoids a
        // second, misleading failure report.
        PortalSystem portalSystem = PortalSystem.getPortalSystem();
        if (portalSystem != null) {//the portal system could have exploded during startup so don't overreport second level fault
            portalSystem.shutdown();
        }
    }

    /**
     * Reads the `META-INF/mailcap` entry of the bundle that holds `javax.mail.Session` and adds
     * its entries to the default activation command map. Nothing changes when that bundle or entry
     * is absent. The cast assumes the default map is a `MailcapCommandMap`.
     */
    private void workaroundJavaxActivationConfigBug() throws Exception {
        InputStream mailcapStream = null;
        try {
            final Bundle bundle = FrameworkUtil.getBundle(Session.class);

            // initialize the mime-type commands for javax.activation from the
            // mailcap entry of the javax.mail bundle
            if (null != bundle) {
                final URL entry = bundle.getEntry("META-INF/mailcap");
                if (null != entry) {
                    final MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
                    mailcapStream = entry.openStream();
                    final String mail_cap = StringTools.toString(mailcapStream);
                    mc.addMailcap(mail_cap);
                    CommandMap.setDefaultCommandMap(mc);
                }
            }
        } finally {
            if (null != mailcapStream) {
                mailcapStream.close();
            }
        }
    }

    /*
     * Pre-emptively loads the XMLInputFactory implementation. OSGI bundles may be
     * unable to discover pluggable Java services because ServiceLoader uses the
     * thread context class loader.
     */
    private void workaroundSTaXConfigBug() throws Exception {
        XMLInputFactory newInstance = XMLInputFactory.newInstance();
        if (logger.isDebugEnabled()) {
            logger.debug("pre-emptively loaded XMLInputFactory to workaround STaX load troubles: " + newInstance);
        }
    }

    protected final static class StartupWorker implements Callable<Void> {
        private final IPhaseProvider phaseProvider;

        /**
         * Receives the provider that has already completed `preInit` in `start`.
         */
        protected StartupWorker(IPhaseProvider actualPhaseProvider) {
            this.phaseProvider = actualPhaseProvider;
        }

        @Override
        public Void call() throws Exception {
            try {
                // make sure the heavy initialization uses the OSGI class loader for its entire lifetime
                ClassLoader oldCl = ObjectUtil.getClassLoader();
                try {
                    // `ObjectUtil` class-loader state is swapped only around `doStartup` and
                    // restored in `finally`, even on failure. `initWebSSO` then runs with the
                    // previous loader.
                    ObjectUtil.setClassLoader(getClass().getClassLoader());
                    PortalSystem.doStartup(phaseProvider);
                } finally {
                    ObjectUtil.setClassLoader(oldCl);
                }

                PortalArtifactFactory.initWebSSO();
            } catch (Throwable t) {
                // Because the executor's `Future` is never read, printing here is the only visible
                // trace of a startup failure. The rethrow only completes that `Future`
                // exceptionally.
                System.err.println("MWS Startup thread - unhandled exception has occurred");
                t.printStackTrace();
                throw t;
            }
            return null;
        }
    }

}
