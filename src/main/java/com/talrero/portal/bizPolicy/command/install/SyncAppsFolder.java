/*
 * Keeps a container volume and the portal deploy directory in step. init resolves the work folder
 * and, only when one exists, loads the install mechanics, deploy directory, deploy map and allowed
 * file extensions. Each handle run holds a lock on InstallPolicy.class and lists the work folder.
 * It copies allowed files that are missing or out of date into the deploy directory and marks them
 * up to date in the map, then uninstalls deployed entries whose files have left the folder and
 * drops them from the map. Subclasses change the folder, the extensions and the map file by
 * overriding the three package-private getters.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.install.impl.InstallPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.impl.BasicInstallMechanics;
import com.talrero.portal.mech.install.util.InstallMechanicsUtils;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.locator.IStreamLocator;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ICommand.class, property = { "name:String=syncApps", "category:String=install", "securityRealm:String=securityrealm.command.development", "axsrft:Boolean=true" }, immediate = true)
public class SyncAppsFolder extends InstallComponent
{

  private Logger logger = LoggerFactory.getLogger(getClass());

  public static final String SYNC_APPS = "syncApps";

  // Stays null when the container configures no volume; init then skips all setup, and handle does
  // nothing.
  protected Path m_workDir = null;
  protected Path m_deployDir = null;
  protected String deployMapFile;
  // The keys are file names as they appear in the work folder; checkUninstall compares them
  // against the current listing.
  protected Map<String, String> deployMap = null;
  protected BasicInstallMechanics installMech = null;
  // Compared with the text after the last dot of each file name.
  protected Set<String> allowedFileExtensions;

  // The binder only logs and keeps nothing, but as a mandatory reference by default it holds back
  // activation until a locator with protocol deploy:/ is available.
  @Reference(target = "(protocol=deploy:/)")
  protected void bindAppsStreamLocator(IStreamLocator service)
  {
    if (logger.isTraceEnabled())
    {
      logger.trace("Bound apps IStreamLocator");
    }
  }

  @Reference
  protected void bindMechanicsManager(IMechanicsManager service)
  {
    if (logger.isTraceEnabled())
    {
      logger.trace("Bound IMechanicsManager");
    }
  }

  @Override
  @Activate
  protected void activate(final Map<String, Object> config) throws InitializationException
  {
    super.activate(config);
  }

  @Override
  @Deactivate
  protected void deactivate()
  {
    super.deactivate();
  }

  @Override
  public void init(IComponentData componentData, String phase) throws InitializationException
  {
    super.init(componentData, phase);
    // Calls the getter that subclasses override, so each subclass selects its own volume at this
    // point.
    m_workDir = getWorkDir();
    if (m_workDir != null)
    {
      try
      {
        // This must be assigned before getDeployMapFile is called, because that getter reads
        // installMech.
        installMech = (BasicInstallMechanics) PortalSystem.getComponentProvider(IMechanicsManager.class).getMechanics("install");
        m_deployDir = installMech.getDeployDir().toPath();
        deployMapFile = getDeployMapFile();
        deployMap = InstallMechanicsUtils.loadDeployMap(deployMapFile);
        // For example, "war,pdp" becomes the set {war, pdp}.
        allowedFileExtensions = new HashSet<>(StringTools.getDelimitedList(getAllowedFileExtensionsStr(), ",", false));
        logger.info("Using " + m_workDir + " for deployment.");
      }
      catch (PortalException | IOException e)
      {
        throw new InitializationException(e);
      }
    }
  }

  @Override
  public Object handle(IContext context, ICommandBean commandBean) throws BizException
  {
    try
    {
      // This lock also serializes runs of SyncConfigFolder, which inherits this method, along with
      // any other code that locks the same class.
      synchronized (InstallPolicy.class)
      {
        if (m_isInitialized && m_workDir != null)
        {
          // Only names are listed; one snapshot feeds both checks, so install and uninstall see
          // the same folder contents.
          List<String> appsDirFiles = Arrays.asList(m_workDir.toFile().list());
          checkInstall(appsDirFiles, m_workDir, deployMap, deployMapFile);
          checkUninstall(context, appsDirFiles, deployMap, deployMapFile);
        }
      }
    }
    catch (PortalException | IOException e)
    {
      throw new BizException(e, getComponentName());
    }
    return null;
  }

  private void checkInstall(List<String> fileList, Path destination, Map<String, String> deployMap, String deployMapFile) throws PortalException, IOException
  {
    for (String file : fileList)
    {
      // For example, "app.war_lp" yields "war_lp", which is in the default list.
      String fileExtension = StringTools.getLastSegment(file, ".", false);
      // Subdirectories are skipped, as are files whose extension is not allowed.
      if (Files.isRegularFile(destination.resolve(file)) && allowedFileExtensions.contains(fileExtension))
      {
        if (!installMech.isUptodate(file, destination.toFile(), deployMapFile))
        {
          /* copy the file to the deploy directory */
          File component = new File(destination.toFile(), file);
          try
          {
            // The file keeps its name in the deploy directory.
            FileUtil.copyFile(component.getAbsolutePath(),
                PathUtil.appendPath(m_deployDir.toFile().getAbsolutePath(), component.getName()), false);
          }
          catch (IOException ioe)
          {
            // A failed copy is only logged and the file is not marked up to date, so the next sync
            // retries it.
            logger.warn("Error copying file " + component.getName() + ".", ioe);
            continue;
          }
          // The file is recorded only after a successful copy.
          installMech.setUptodate(file, deployMap, deployMapFile);
        }
      }
    }
  }

  private void checkUninstall(IContext context, List<String> fileList, Map<String, String> deployMap, String deployMapFile) throws IOException, BizException
  {
    List<String> toBeRemoved = new ArrayList<>();
    for (Map.Entry<String, String> entry : deployMap.entrySet())
    {
      String name = entry.getKey();
      // Only map entries whose file has left the work folder are considered.
      if (!fileList.contains(name))
      {
        Path appPath = Paths.get(m_deployDir.toFile().getAbsolutePath(), name);
        // If the deployed copy is already gone, the map entry is left in place.
        if (Files.exists(appPath))
        {
          // The uninstall command is looked up once per entry to be removed.
          UninstallComponent uninstall = (UninstallComponent) getManager().getCommand(context, "uninstallComponent");
          uninstall.uninstallComponent(context, appPath.toString());
          toBeRemoved.add(name);
        }
      }
    }
    // The map is updated once, after the loop, so if an uninstall throws, none of this run's
    // removals are recorded.
    if (!toBeRemoved.isEmpty())
    {
      installMech.setRemoved(toBeRemoved, deployMap, deployMapFile);
    }
  }

  // These are the defaults for the apps folder; SyncConfigFolder replaces them.
  String getAllowedFileExtensionsStr()
  {
    return "war,pdp,cdp,jar,lp,war_lp";
  }

  Path getWorkDir()
  {
    // Returns null when no apps volume is configured, which disables the command.
    return Optional.ofNullable(PortalSystem.getContainerConfig().getAppsVolume()).orElse(null);
  }

  // Depends on installMech, so it is valid only after init has set it.
  String getDeployMapFile()
  {
    return installMech.getContainerDeployMapLocation();
  }

}
