/*
 * Empties the temp directory in a background thread at startup. After an init-mode run, or a fresh
 * or cluster-node initialization, init waits for the cleanup and pauses. When the default
 * connection is Derby, it then extracts cluster.xml into the config folder. Finally it either
 * exits the JVM in init mode or restarts through the restart command. In other cases init returns
 * at once and deletion runs alongside the rest of startup.
 */
package com.talrero.portal.system.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.system.Restart;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.locator.impl.ClusterConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanupTempFiles implements IInitializable {
    private Logger logger = LoggerFactory.getLogger(getClass());

    public CleanupTempFiles() {
    }

    public void init(IComponentData data, String phase) throws InitializationException {
        // If the property is absent, the default false is used.
        boolean isInitMode = StringTools.parseBooleanDef(System.getProperty("com.talrero.init.mode"), false);
        boolean justInitialized = BuildVersion.isJustInitialized() || BuildVersion.isClusterNodeInitialization();
        Thread cleanupTempFolder = new Thread() {
            @Override
            public void run() {
                File tempDir = new File(FileUtil.getTempDirectory());
                logger.info("Cleaning up " + tempDir.getName() + " folder ...");
                File[] toDelete = tempDir.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        String name = file.getName();
                        // Keeps entries whose names start with jetty, Jetty or hsperfdata_, end in
                        // .console, or equal mws.pid. An axis2-tmp entry is kept only when it is a
                        // directory. For example, an axis2-tmp123 directory survives, but a file
                        // named axis2-tmp.log is deleted.
                        return !name.startsWith("jetty") && !name.startsWith("Jetty") && !name.startsWith("hsperfdata_") && (!name.startsWith("axis2-tmp") || !file.isDirectory()) && !name.endsWith(".console") && !name.equals("mws.pid");
                    }
                });
                File[] files = toDelete;
                int count = toDelete.length;
                for(int i = 0; i < count; ++i) {
                    File file = files[i];
                    // A failure on one entry is logged as a warning, and the loop goes on with the
                    // next entry.
                    try {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Deleting temp/" + file.getName() + " ...");
                        }
                        if (file.isDirectory()) {
                            FileUtil.removeDir(file);
                        } else if (file.isFile()) {
                            FileUtil.removeFile(file.getAbsolutePath());
                        }
                    } catch (IOException e) {
                        logger.warn(e.getMessage(), e);
                    }
                }
            }
        };
        // The thread starts before the mode check, so in a normal startup init returns while
        // deletion is still running.
        cleanupTempFolder.start();
        if (isInitMode || justInitialized) {
            try {
                try {
                    // join makes the cleanup finish before any exit or restart. An interrupt skips
                    // the rest of the wait and the sleep, but the steps below still run.
                    cleanupTempFolder.join();
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {}
                IConnectionInfo connInfo = ConnectionManager.getConnInfo("default");
                // If there is no default connection, it counts as not Derby, and the cluster.xml
                // step is skipped.
                boolean isDerby = connInfo != null && "derby".equals(connInfo.getServerType());
                if (isDerby) {
                    try {
                        String clusterXmlLocation = "config:/cluster.xml";
                        String realLocation = FileUtil.getRealLocation(clusterXmlLocation);
                        // Extraction runs only when config:/cluster.xml has no real path or no
                        // file on disk, and only if the config:/ locator is a
                        // ClusterConfigLocator. Any failure is logged and does not stop the exit
                        // or restart.
                        if (realLocation == null || !new File(realLocation).exists()) {
                            IStreamLocator locator = StreamLocatorFactory.getStreamLocatorFactory().getLocatorForProtocol("config:/");
                            if (locator instanceof ClusterConfigLocator) {
                                ClusterConfigLocator ccl = (ClusterConfigLocator)locator;
                                logger.info("Extracting cluster.xml and saving in config folder");
                                ccl.getConfig(clusterXmlLocation);
                            }
                        }
                    } catch (Exception ex) {
                        logger.warn(ex.getMessage(), ex);
                    }
                }
                // Init mode takes precedence over justInitialized: the JVM exits with status 0
                // instead of restarting.
                if (isInitMode) {
                    logger.info("Shutting down after INITIALIZATION or UPGRADE...");
                    System.exit(0);
                } else {
                    logger.info("Restarting after INITIALIZATION or UPGRADE...");
                    // A PortalException from acquiring the context, looking up the command or
                    // restarting is caught and ignored below, so init then returns normally.
                    IContext context = ContextFactory.acquireContext(true);
                    ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
                    Restart restartCmd = (Restart)cm.getCommand(context, "restart");
                    restartCmd.restart(context);
                }
            } catch (PortalException ex) {}

        }
    }

    public void shutdown() {
    }
}
