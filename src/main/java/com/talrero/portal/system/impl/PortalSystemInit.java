/*
 * Extends the portal system with process and OSGi concerns. Performance hooks delegate to
 * `PerfUtil`, and single system properties are persisted into a properties file. The server is
 * published as an OSGi service once per active port. `init` writes a PID file, and temp files are
 * cleaned outside library mode, before the base initialization; `shutdown` removes the PID file
 * before the base shutdown.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.IPhaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.start.PidManager;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PerfUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class PortalSystemInit extends PortalSystem {

    protected Object actionInit(String category, String actionName) {
        return PerfUtil.actionInit(category, actionName);
    }

    protected void actionStart(Object token) {
        PerfUtil.actionStart(token);
    }

    protected void actionEnd(Object token) {
        PerfUtil.actionEnd(token);
    }

    /**
     * Rewrites the whole file with one key added or replaced. If loading fails for any reason, the
     * file is saved back containing only this key.
     */
    protected void persistSystemProperty(String key, String value) throws IOException {
        String persistentSystemPropsLocation  = PortalSystem.getSystemProperty("portal.systemProperties.config", "config:/systemProperties.properties");
        Properties props = null;
        try {
            props = FileUtil.loadPropertiesFile(persistentSystemPropsLocation, true);
        } catch(Exception exp) {
            props = new Properties();            
        }
        props.put(key, value);
        FileUtil.savePropertiesFile(persistentSystemPropsLocation, props);        
    }
    
    /**
     * Assumes a cluster provider is already registered; the same `IServer` object may be
     * registered up to twice, once per scheme.
     */
    protected void registerAsService() {
        BundleContext ctx = FrameworkUtil.getBundle(getClass()).getBundleContext();
        IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
        IServer server = cp.getServer();
        registerPort(ctx, server, server.getHttpPort(), "http");
        registerPort(ctx, server, server.getHttpsPort(), "https");
    }

    /**
     * Ports of zero or below mean the scheme is disabled and produce no registration; for example,
     * http 8080 with https 0 registers one service with scheme "http" and port 8080.
     */
    private void registerPort(BundleContext ctx, IServer server, int port, String portType) {
        if (port > 0) {
            Hashtable<String, Object> props = new Hashtable<>();
            props.put("scheme", portType);
            props.put("port", port);
            ctx.registerService(IServer.class, server, props);
        }
    }

    @Override
    protected void init(String configLocation, IPhaseProvider phaseProvider) throws InitializationException {
        // create PIDManager so the application can keep track of the server process
        PidManager pidManager = new PidManager();
        // Done before `super.init`, so the PID file exists even if the later initialization phases
        // fail.
        pidManager.createPidFile(pidManager.findPid());
        
        if (!isLibraryMode()) {
            FileUtil.cleanupTempFiles("^jetty.*");
        }
        super.init(configLocation, phaseProvider);
    }

    @Override
    public void shutdown() {
        // delete PID file previously created
        new PidManager().deletePidFile();
        super.shutdown();
    }

}
