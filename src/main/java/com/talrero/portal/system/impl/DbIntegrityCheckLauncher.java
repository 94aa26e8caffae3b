/*
 * Runs the dbintegritycheck diagnostics script once BuildVersion reports an initialized install.
 * It is skipped only when the system is a container inside an OSGi runtime. The script gets the
 * server name and snapshots directory and runs from the diagnostics bin directory. Its exit code
 * is kept for getReturnCode, and any exception becomes an InitializationException with code 1.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.runtime.RuntimeUtil;

import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbIntegrityCheckLauncher extends AbstractDiagnosticsLauncher {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private static final String DB_INTEGRITY_CHECK_EXECUTABLE = "dbintegritycheck";
    private static final String DB_INTEGRITY_CHECK_CMD_LINE = " -s %s -o \"%s\" -l full";
    /**
     * Stays 0 when the check is skipped, so a caller cannot tell a skip from a pass.
     */
    private int returnCode;

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        if (BuildVersion.isInitialized() && (!PortalSystem.isContainer() || !RuntimeUtil.isInOsgiRuntime())) {
            try {
                // Formatting happens in two steps: setUpCmdLine adds the script name and keeps the
                // %s markers, which the next format call fills. For example, server default gives
                // " -s default -o "<snapshots>" -l full".
                String cmdLine = setUpCmdLine("dbintegritycheck", " -s %s -o \"%s\" -l full");
                String serverName = DiagnosticsTools.getServerName();
                String snapshotsDir = DiagnosticsTools.getSnapshotsDir();
                String formattedCmdLine = String.format(cmdLine, serverName, snapshotsDir);
                logger.info("Executing DB integrity check ... (this might take a few minutes)");
                returnCode = ProcessTools.startProcess(formattedCmdLine, DiagnosticsTools.getDiagnosticsDir());
                // A nonzero code also points to db_integrity_report.txt in the snapshots
                // directory, on top of the error that reportResult logs.
                if (returnCode != 0) {
                    String reportPath = Paths.get(snapshotsDir, "db_integrity_report.txt").toAbsolutePath().toString();
                    logger.warn("{} found errors. See {} for details", "dbintegritycheck", reportPath);
                }

                reportResult("dbintegritycheck", returnCode);
            } catch (Exception e) {
                throw new InitializationException(e, 1);
            }
        }
    }

    public int getReturnCode() {
        return returnCode;
    }
}
