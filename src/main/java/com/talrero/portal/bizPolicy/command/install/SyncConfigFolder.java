/*
 * Reuses the apps-folder synchronization for configuration assets, registered as the syncConfig
 * command. The overrides take files from the ASSETS_CFG subfolder of the configs volume, accept
 * only xml and skin files, and track state in the configs deploy map instead of the container one.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.container.ConfigType;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(service = ICommand.class, property = { "name:String=syncConfig", "category:String=install", "securityRealm:String=securityrealm.command.development", "axsrft:Boolean=true" }, immediate = true)
public class SyncConfigFolder extends SyncAppsFolder
{

  public static final String SYNC_CONFIG = "syncConfig";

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

  // Re-declared only to delegate to the parent binder.
  @Reference
  protected void bindMechanicsManager(IMechanicsManager service)
  {
    super.bindMechanicsManager(service);
  }

  @Override
  String getAllowedFileExtensionsStr()
  {
    return "xml,skin";
  }

  @Override
  Path getWorkDir()
  {
    // For a configs volume at /v this gives /v joined with the ASSETS_CFG name; with no configs
    // volume it stays null, and init and handle then do nothing.
    return Optional.ofNullable(PortalSystem.getContainerConfig().getConfigsVolume()).map(v -> v.resolve(ConfigType.ASSETS_CFG.toString())).orElse(null);
  }

  @Override
  String getDeployMapFile()
  {
    return installMech.getConfigsDeployMapLocation();
  }

}
