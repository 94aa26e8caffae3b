package com.talrero.portal.bizPolicy.biz.install;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.system.IURI;

/**
 * Interface used to install components
 *
 */
public interface IInstallPolicy extends IBizPolicy {

  /**
   * Flag value to indicate a remote deployment when calling installComponent()
   */
  public static final int INSTALL_FLAG_REMOTE_DEPLOYMENT = 0x01;

  /**
   * Flag value to indicate whether a component needs to be registered with the install manager when
   * calling installComponent().
   */
  public static final int INSTALL_FLAG_REGISTER_COMPONENT = 0x02;

  /**
   * Flag value to indicate whether the component should fire load events when calling
   * installComponent().
   */
  public static final int INSTALL_FLAG_FIRE_EVENTS = 0x04;

  /**
   * Bit flag for installComponent(); the flags are distinct powers of two, so they combine with
   * bitwise OR and a new flag must take the next free bit.
   */
  public static final int INSTALL_SUPPRESS_LANGUAGE_PACK_DEPLOYMENT = 0x08;

  /**
   * Flags is a bitwise OR of the INSTALL_ constants above; zero sets none of them.
   */
  public IURI installComponent(IContext context, String pathTo, int flags) throws BizException;

  /**
   * Overload that takes an upgrade switch instead of a flag mask.
   */
  public IURI installComponent(IContext context, String pathTo, boolean isUpgrade) throws BizException;

  public IURI installComponent(IContext context, String pathTo) throws BizException;

  /**
   * InvokeCallbacks chooses whether uninstall callbacks run; the shorter overload below gives no
   * choice.
   */
  public void uninstallComponent(IContext context, IURI uri, boolean invokeCallbacks) throws BizException;

  public void uninstallComponent(IContext context, IURI uri) throws BizException;

  /**
   * Uninstall a single component
   *
   * @param   context    Context used when calling the policy
   * @param   path       Path to the component folder
   * @param   isUpgrade  If true, this is called as part of an upgrade
   */
  public void uninstallComponent(IContext context, String path, boolean isUpgrade) throws BizException;

  /**
   * Removes the component by its folder path rather than by URI.
   */
  public void uninstallComponent(IContext context, String path) throws BizException;

  /**
   * Plural form: works on a path that may hold several components, not one.
   */
  public void installComponents(IContext context, String pathTo) throws BizException;

  /**
   * Get the component types supported by this deployer.
   *
   * @param   context	Context used when calling the policy
   * @return		Array of supported component types
   */
  public String[] getSupportedComponentTypes(IContext context) throws BizException;

  /**
   * IsShutdown tells the sync whether it runs while the server is going down.
   */
  public void syncDeployFolder(IContext context, boolean isShutdown) throws BizException;

  /**
   * Install bootstrap components and all their dependencies
   *
   * @param   context      The calling users context
   * @param   pathTo       Path to bootstrap components
   */
  public void installBootstrapComponentsWithDependencies(IContext context, String pathTo) throws BizException;
}
