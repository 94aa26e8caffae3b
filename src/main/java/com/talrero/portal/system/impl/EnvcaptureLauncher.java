/*
 * Runs the envcapture diagnostics script on a non-container server after a fresh install, a
 * cluster-node initialization or an upgrade, and writes a timestamped zip to the snapshots
 * directory. The command line gets the server name, snapshots directory, output file name and
 * distribution directory. It runs from the diagnostics bin directory with a five-minute timeout,
 * and its exit code is logged. In all other cases the launcher only logs a skip.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvcaptureLauncher extends AbstractDiagnosticsLauncher {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private static final String ENVCAPTURE_EXECUTABLE = "envcapture";
    private static final String ENVCAPTURE_CMD_LINE = " -s \"%s\" -o \"%s\" -u %s -a all -e wrapper.anchor \"%s\"";
    private static final String ENVCAPTURE_DATE_PATTERN = "yyyy-MM-dd-HH_mm_ss_Z";
    private static final String OUTPUT_FILENAME_FORMAT = "envcapture-%s.zip";

    public EnvcaptureLauncher() {
    }

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        // Note the negation: a build that is not yet initialized counts as just initialized here,
        // unlike in the integrity check launcher.
        boolean justInitialized = !BuildVersion.isInitialized() || BuildVersion.isClusterNodeInitialization() || BuildVersion.isUpgrade();
        if (!PortalSystem.isContainer() && justInitialized) {
            try {
                String cmdLine = setUpCmdLine("envcapture", " -s \"%s\" -o \"%s\" -u %s -a all -e wrapper.anchor \"%s\"");
                String snapshotsDir = DiagnosticsTools.getSnapshotsDir();
                // The pattern yyyy-MM-dd-HH_mm_ss_Z uses underscores in the time and ends with the
                // zone offset, such as +0100, so runs in different seconds get different file
                // names.
                String outputFilename = String.format("envcapture-%s.zip", (new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss_Z")).format(new Date()));
                String serverDist = DiagnosticsTools.getServerDistDir();
                String serverName = DiagnosticsTools.getServerName();
                // The argument order matches the four %s markers: -s takes the server name, -o the
                // snapshots directory, -u the output file name, and the quoted dist directory
                // comes after wrapper.anchor.
                String formattedCmdLine = String.format(cmdLine, serverName, snapshotsDir, outputFilename, serverDist);
                this.logger.info("Executing envcapture ... (this might take a few minutes)");
                String diagnosticsDir = DiagnosticsTools.getDiagnosticsDir();
                int exitCode = ProcessTools.startProcess(formattedCmdLine, diagnosticsDir, 5L, TimeUnit.MINUTES);
                this.reportResult("envcapture", exitCode);
            } catch (Exception e) {
                // Any failure, including path resolution, aborts startup with an
                // InitializationException with code 1.
                throw new InitializationException(e, 1);
            }
        } else {
            this.logger.info("Skipping envcapture.");
        }

    }
}
