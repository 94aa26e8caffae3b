/*
 * Log kinds, each mapped to a lower-case directory string.
 */
package com.talrero.rtl.container;

public enum LogType {

    CLI_LOGS("cli_logs"),
    INSTANCE_LOGS("instance_logs"),
    PROFILE_LOGS("profile_logs"),
    SUM_LOGS("sum_logs");

    private String dir;

    private LogType(String dir) {
        this.dir = dir;
    }

    /**
     * Returns e.g. "sum_logs" for SUM_LOGS instead of the enum name.
     */
    @Override
    public String toString() {
        return dir;
    }
}
