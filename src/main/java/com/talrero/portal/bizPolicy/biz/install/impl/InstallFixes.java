/*
 * At initialization it scans each folder listed in the "components" property for fix files ending
 * in FIX_EXT. It installs each fix through the install policy and then deletes the file. The core
 * components are installed once, before the first fix. External directories are switched off while
 * fixes run and restored afterwards.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.caf.common.ListTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.bizPolicy.impl.AutoInstallCoreComponents;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs the fix files found in the folders listed in the "components" property and deletes them afterwards.
 * 
 *
 */
public class InstallFixes implements IInitializable {
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  @Override
  public void init(IComponentData data, String phase) throws InitializationException {
    // The current setting is saved so the finally block can restore it, even when initialization
    // fails.
    boolean useExternDirs = DirSystem.isUseExternalDirs();
    String msg;
    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);

    // Makes sure the core-component install runs at most once, even when several folders hold
    // fixes.
    boolean ranCoreInstall = false;
    boolean foundfix = false;// don't log "all fixes installed" message if no
								// fixes

    try {
      String componentsProperty = (String) data.getProperties().get("components");
      // The property is a list of folder URIs in one string; each URI is resolved to a file-system
      // location below.
      List<String> updateFolderList = ListTools.stringToList(componentsProperty);

      for (String updateFolderURI : updateFolderList) {
        String updateFolderLoc = FileUtil.getRealLocation(updateFolderURI);
        File updateFolder = new File(updateFolderLoc);
        // Folders that do not exist are skipped without any message.
        if (updateFolder.exists()) {
          // find the fix files
          
          File[] fixFilesArray = updateFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
              return name.endsWith(FIX_EXT);
            }// accept
          });// FilenameFilter
          // listFiles returns null when the location is not a readable directory; that case and an
          // empty folder are both skipped.
          if (fixFilesArray != null && fixFilesArray.length > 0) {
            foundfix = true;
            // An admin context, a policy lookup and the core install happen only for folders that
            // actually contain fixes.
            IContext defaultContext = ContextFactory.acquireAdminContext();
            defaultContext.setTraits(Traits.ALL_TRAITS); // give global install
															// rights to this
															// code block
            IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
            IInstallPolicy installPolicy = (IInstallPolicy) bizPolicyManager.getComponent("install");
            // Stays off for every later folder too, and is reset only in the finally block.
            DirSystem.setUseExternalDirs(false);
            if (!ranCoreInstall) {
              // install the core components once before processing the fixes
              AutoInstallCoreComponents autoInstallCoreComponents = new AutoInstallCoreComponents();
              autoInstallCoreComponents.init(data, phase);
              ranCoreInstall=true;
            }//if

            for (File file : fixFilesArray) {
              String componentName = file.getName();
              // The location passed to the installer is built from the URI, not the resolved path;
              // for example, "fixes" and "a.xml" give "fixes/a.xml".
              String fixFileLoc = updateFolderURI + "/" + componentName;

              msg = gp.getMessageInfo(Framework.class, "install.fixes.1", new String[] { fixFileLoc }).getLocalizedMessage(true);
              logger.info(msg);
              try {
                // A failed install is only logged; the loop goes on, and the file below is still
                // deleted.
                installPolicy.installBootstrapComponentsWithDependencies(defaultContext, fixFileLoc);
              } catch (Exception e) {
                msg = gp.getMessageInfo(Framework.class, "install.fixes.2", new String[] { fixFileLoc }).getLocalizedMessage(true);
                logger.warn(msg);
              }// catch
              try {
                // A failed delete, whether reported as false or thrown, is logged as a warning and
                // does not stop the loop.
                if (!file.delete()) {
                  msg = gp.getMessageInfo(Framework.class, "install.fixes.3", new String[] { fixFileLoc }).getLocalizedMessage(true);
                  logger.warn(msg);
                }
              } catch (Exception e) {
                msg = gp.getMessageInfo(Framework.class, "install.fixes.3", new String[] { fixFileLoc }).getLocalizedMessage(true);
                logger.warn(msg);

              }// catch
            }// for
          }// if
        }// if
      }
    }// try
    catch (PortalException pe) {
      msg = gp.getMessageInfo(Framework.class, "install.fixes.4", new String[] {}).getLocalizedMessage(true);
      logger.warn(msg);

      // A PortalException, for example from the core install or from a policy lookup, aborts every
      // remaining folder.
      throw new InitializationException(pe, 1);

    } catch (IOException e) {
      msg = gp.getMessageInfo(Framework.class, "install.fixes.4", new String[] {}).getLocalizedMessage(true);
      logger.warn(msg);

      throw new InitializationException(new PortalException(e), 1);
    }// catch
    finally{
      DirSystem.setUseExternalDirs(useExternDirs);
    }
		// The summary is logged only when at least one fix file was found, whether or not each
		// install succeeded.
		if (foundfix) {
			msg = gp.getMessageInfo(Framework.class, "install.fixes.5", new String[] {}).getLocalizedMessage(true);
			logger.info(msg);
		}
	}// init

  @Override
  public void shutdown() {}
	/**
	 * Any file whose name ends with this suffix counts as a fix.
	 */
	public static final String FIX_EXT = ".xml";
}
