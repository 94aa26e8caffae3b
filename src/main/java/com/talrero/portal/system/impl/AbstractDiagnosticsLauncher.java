/*
 * Shared base for launchers that run a diagnostics script: subclasses supply init, build the
 * platform command line with setUpCmdLine, run it, and pass the exit code to reportResult for
 * logging. Shutdown only logs.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.system.init.IInitializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractDiagnosticsLauncher implements IInitializable {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private static final String UNIX_CMD_LINE_FORMAT = "./%s %s";
    private static final String WIN_CMD_LINE_FORMAT = "%s.bat %s";

    @Override
    public void shutdown() {
        logger.debug("Shutting down...");
    }

    void reportResult(String executable, int exitCode) {
        if (0 == exitCode) {
            logger.info(executable + " executed successfully.");
        } else {
            logger.error(executable + " exit code: " + exitCode);
        }
    }

    /**
     * On Windows, ("envcapture", " -x %s") gives "envcapture.bat  -x %s"; elsewhere it gives
     * "./envcapture  -x %s". The arguments are inserted as they are, so %s markers in cmdLine
     * survive for a later String.format call.
     */
    String setUpCmdLine(String executable, String cmdLine) {
        if (ProcessTools.isWindows()) {
            return String.format(WIN_CMD_LINE_FORMAT, executable, cmdLine);
        }
        return String.format(UNIX_CMD_LINE_FORMAT, executable, cmdLine);
    }
}
