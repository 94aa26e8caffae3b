/*
 * At initialization, builds the path of an upgrade component package from the current build
 * version without its build number, and installs it through the install business policy only when
 * that file exists. The install runs under a context acquired with empty initial properties and
 * with its traits replaced by NO_TRAITS. Any failure is wrapped in an InitializationException.
 * Shutdown does nothing.
 */
package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployUpgradeComponents implements IInitializable
{
  private Logger logger = LoggerFactory.getLogger(getClass());    

  /**
   * The {0} placeholder is filled by MessageFormat in init with the stripped build version.
   */
  protected final static String UPGRADE_COMPONENT = "dist:/components/upgrade/wm_upgrade_{0}.cdp";

  /**
   * Installs the upgrade component for the current build version, if it exists.
   */
  public void init(IComponentData data, String phase) throws InitializationException
  {
    try
    {
      IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider( IBizPolicyManager.class);
      IInstallPolicy installPolicy = (IInstallPolicy)bizPolicyManager.getBizPolicy( "install" );
    
      IContext context = ContextFactory.acquireContext( new HashMap());
      context.setTraits( Traits.NO_TRAITS );

      
      String currentVersion = BuildVersion.getBuildVersion();
      currentVersion =  BuildVersion.stripBuildNumber(currentVersion);
      String upgradeComponent = MessageFormat.format(UPGRADE_COMPONENT, currentVersion );
      // The dist: location is resolved to a real file path first, so File.exists can check it on
      // disk.
      boolean exists = new File(FileUtil.getRealLocation(upgradeComponent)).exists();
      if (exists)
      {
        logger.info( "Installing upgrade component: [" + upgradeComponent + "]");
      
        installPolicy.installComponent( context, upgradeComponent, true );
      }
      else
      {
        logger.info( "Upgrade component not found: [" + upgradeComponent + "]");
      }

      }
    catch (Exception e)
    {
      // Any exception, including a failed lookup or install, is rethrown as an
      // InitializationException.
      throw new InitializationException( e, 2 );
    }
  }

  public void shutdown()
  {
  }
}
