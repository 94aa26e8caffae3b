/*
 * Builds and logs the startup banner once initialization reaches its phase. `getStatusMessage`
 * assembles localized lines from the cluster provider's server: install directory name, server
 * name, elapsed seconds, assigned roles, HTTP/HTTPS endpoints, front-end URL and optional context
 * path. `init` forces the logger open just long enough to emit that banner.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.resources.Kernel;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.logging.LoggingUtils;
import com.talrero.rtl.util.PathUtil;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PostInitStatus implements IInitializable {

    /**
     * Each message ends with the platform line separator, so concatenated lines form a multi-line
     * banner. Continuation lines get a leading tab.
     */
    protected static String localizeMessage(String id, boolean includeTab, Object[] args) {
        String msg = PortalSystem.localizeMessage(Kernel.class, id, args, false) + System.getProperty("line.separator");
        if (includeTab) {
            msg = "\t" + msg;
        }
        return msg;
    }

    public static String getStatusMessage() throws InitializationException {
        // In library mode, unless it is the TE library, no cluster server is queried and a fixed
        // short message is returned.
        if (PortalSystem.isLibraryMode() && !PortalSystem.isTELibrary()) {
            return "CDS runtime running";
        }
        try {
            IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
            IServer server = clusterProvider.getServer();
            String name = server.getServerName();
            String serverHome = PathUtil.ensureForwardSlashes(System.getProperty("server.home"));
            serverHome = PathUtil.getLastPathSegment(serverHome);
            // elapsed startup time in whole seconds
            double time = Math.floor((System.currentTimeMillis() - PortalSystem.PORTAL_START_TIME) / 1000L);
            String serverStart = localizeMessage("POP.001.0004", false, new Object[] { serverHome, name, Double.valueOf(time) });
            for (String roleName : server.getAssignedRoles()) {
                serverStart += localizeMessage("POP.001.0005", true, new Object[] { roleName }); 
            }
            // Only endpoints with a positive port are listed, matching how ports are registered as
            // services.
            if (server.getHttpPort() > 0) {
                serverStart += localizeMessage("POP.001.0007", true, new Object[] { server.getHttpHost(), String.valueOf(server.getHttpPort()) });
            }
            if (server.getHttpsPort() > 0) {
                serverStart += localizeMessage("POP.001.0008", true, new Object[] { server.getHttpsHost(), String.valueOf(server.getHttpsPort()) });
            }
            serverStart += localizeMessage("POP.001.0011", true, new Object[] { clusterProvider.getFrontEndUrl() });
            // The context path line is added only when the path is non-null and non-empty.
            if (clusterProvider.getContextPath() != null && !clusterProvider.getContextPath().isEmpty()) {
                serverStart += localizeMessage("POP.001.0012", true, new Object[] { clusterProvider.getContextPath() });
            }
            return serverStart;
        } catch (Exception e) {
            throw new InitializationException(e, 1);
        }
    }

    public void init(IComponentData data, String phase) throws InitializationException {
        try {
            final Logger logger = LogManager.getLogger(getClass());
            final Level level = logger.getLevel();
            // Raises the level to ALL so the info-level banner is emitted whatever the configured
            // level. The previous level is restored afterwards.
            LoggingUtils.setLoggerLevel(logger.getName(), Level.ALL);
            String msg = getStatusMessage();
            logger.info(msg);
            LoggingUtils.setLoggerLevel(logger.getName(), level);
        } catch (Exception e) {
            throw new InitializationException(e, 1);
        }
    }

    public void shutdown() {
    }
}
