/*
 * Static helpers that resolve the paths and server name the diagnostics launchers pass to their
 * scripts. They turn dist: and logs: locations into real paths through FileUtil.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DiagnosticsTools {
    private static Logger logger = LoggerFactory.getLogger(DiagnosticsTools.class);
    private static final String DIAGNOSTICS_DIR = "dist:/tools/diagnostics/bin";
    private static final String SERVER_DIST_DIR = "dist:/";
    private static final String SYS_PROP_SERVER_NAME = "server.name";
    private static final String DEFAULT_SERVER_NAME = "default";

    private DiagnosticsTools() {
    }

    static String getSnapshotsDir() throws IOException {
        // With a container logs volume, snapshots go under <volume>/instance_logs/snapshots;
        // without one, they go under logs:/snapshots.
        String logsDir = Optional.ofNullable(PortalSystem.getContainerConfig().getLogsVolume())
                                 .map(e -> e.resolve("instance_logs").toString())
                                 .orElse("logs:/");

        String snapshotsDir = FileUtil.getRealLocation(logsDir + "/snapshots");
        // The directory is created on demand. A failed mkdirs is only logged, and the path is
        // returned anyway.
        createDirIfNonExistent(snapshotsDir);
        return snapshotsDir;
    }

    private static void createDirIfNonExistent(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            logger.info(dir.getAbsolutePath() + " cannot be created!");
        }
    }

    static String getDiagnosticsDir() throws IOException {
        return FileUtil.getRealLocation(DIAGNOSTICS_DIR);
    }

    static String getServerDistDir() throws IOException {
        return FileUtil.getRealLocation(SERVER_DIST_DIR);
    }

    static String getServerName() {
        // Falls back to default when the server.name property is unset.
        return System.getProperty("server.name", "default");
    }
}
