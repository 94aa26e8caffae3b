/*
 * Names the log subfolder by translating the configured mask through
 * LoggingUtils.translateFolderMask.
 */
package com.talrero.rtl.logging.impl;

import com.talrero.rtl.logging.LoggingUtils;

public class DateTimeFolderCreator extends RootFolderCreator {

    @Override
    public String getFolderName() {
        return LoggingUtils.translateFolderMask(getConfigMask());
    }
}
