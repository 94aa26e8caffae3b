/*
 * A null folder name makes createFolder return the primary directory unchanged.
 */
package com.talrero.rtl.logging.impl;

public class NoFolderCreator extends RootFolderCreator {

    @Override
    public String getFolderName() {
        return null;
    }
}
