/*
 * Builds the log folder for a primary directory and mask: createFolder stores both values, then
 * asks the subclass's getFolderName for a subfolder name, creates that path under the primary
 * directory, and returns it.
 */
package com.talrero.rtl.logging.impl;

import com.talrero.rtl.logging.ILoggingFolderCreator;
import com.talrero.rtl.util.PathUtil;

import java.io.File;

public abstract class RootFolderCreator implements ILoggingFolderCreator {

  private String m_ConfigMask = null;
  private String m_PrimaryDir = null;

  @Override
  protected void finalize() throws Throwable {
    m_ConfigMask = null;
    m_PrimaryDir = null;

    super.finalize();
  }

  public void setConfigMask(String value) {
    m_ConfigMask = value;
  }

  public String getConfigMask() {
    return m_ConfigMask;
  }

  public void setPrimaryDir(String value) {
    m_PrimaryDir = value;
  }

  public String getPrimaryDir() {
    return m_PrimaryDir;
  }

  public String createFolder(String primaryDir, String configMask) {

    setPrimaryDir(primaryDir);
    setConfigMask(configMask);
    // The setters above must run first, because subclasses read the mask through getConfigMask.
    String folderName = getFolderName();
    if (folderName == null) {
      return primaryDir;
    } else {
      String fullFolderName = PathUtil.appendPath(primaryDir, folderName);
      File folderFile = new File(fullFolderName);
      // mkdirs also creates any missing parent folders.
      folderFile.mkdirs();
      return fullFolderName;
    }
  }

  public abstract String getFolderName();

}
