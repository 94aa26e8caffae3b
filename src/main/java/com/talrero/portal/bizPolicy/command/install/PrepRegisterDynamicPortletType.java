/*
 * Exposes an install command that asks the dynamic portlet install mechanics to prepare a portlet
 * descriptor wrapper from an existing portlet type name and a new type name.
 * getCommandBeanClassName names the nested bean type that handle expects; handle unpacks the
 * bean's two names and passes them to prepRegisterDynamicPortletType, which looks up the mechanics
 * on every call and returns its result unchanged. Any failure inside that lookup or the mechanics
 * call is rethrown as a BizException, and the command reports itself as not web-service enabled.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.framework.mech.install.DynamicPortletInstallMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.service.portlet.impl.PortletProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = ICommand.class,
        property = { "name:String=prepRegisterDynamicPortletType", "category:String=install", "securityRealm:String=securityrealm.command.development", "axsrft:Boolean=true" },
        immediate = true
)
public class PrepRegisterDynamicPortletType extends BaseInstallCommand
{
  // Holds the same value as the name property in the component declaration.
  public static final String PREP_REGISTER_DYNAMIC_PORTLET_TYPE = "prepRegisterDynamicPortletType";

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

  // Carries the command's two inputs; both fields start as null and are passed through unchanged.
  public static class PrepRegisterDynamicPortletTypeCommandBean extends CommandBean
  {
    private String portletTypeName;
    private String newPortletTypeName;

    public String getPortletTypeName()
    {
      return portletTypeName;
    }

    public void setPortletTypeName(String portletTypeName)
    {
      this.portletTypeName = portletTypeName;
    }

    public String getNewPortletTypeName()
    {
      return newPortletTypeName;
    }

    public void setNewPortletTypeName(String newPortletTypeName)
    {
      this.newPortletTypeName = newPortletTypeName;
    }
  }

  protected String getCommandBeanClassName()
  {
    return PrepRegisterDynamicPortletTypeCommandBean.class.getName();
  }

  // Matches the declared return type of prepRegisterDynamicPortletType.
  public Class<?> getReturnType()
  {
    return PortletProvider.PortletDescriptorWrapper.class;
  }

  public Object handle(IContext context, ICommandBean commandBean) throws BizException
  {
    // The cast runs outside any try block, so a bean of another class surfaces as a
    // ClassCastException rather than a BizException.
    PrepRegisterDynamicPortletTypeCommandBean bean = (PrepRegisterDynamicPortletTypeCommandBean) commandBean;
    return prepRegisterDynamicPortletType(context, bean.getPortletTypeName(), bean.getNewPortletTypeName());
  }

  public PortletProvider.PortletDescriptorWrapper prepRegisterDynamicPortletType(IContext context, String portletTypeName, String newPortletTypeName) throws BizException
  {
    try
    {
      // The manager and mechanics are fetched on each call instead of being cached when the
      // component activates.
      IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
      // If the mechanics registered under this key is of another class, the cast throws, and the
      // catch below wraps that exception too.
      DynamicPortletInstallMechanics dpim = (DynamicPortletInstallMechanics) manager.getMechanics("dynamicportletinstall");
      return dpim.prepRegisterDynamicPortletType(portletTypeName, newPortletTypeName);
    }
    catch (Exception e)
    {
      // Checked and runtime exceptions alike are wrapped, tagged with this command's component
      // name.
      throw new BizException(e, getComponentName());
    }
  }

  @Override
  public boolean isWebServiceEnabled() throws PortalException
  {
    return false;
  }

}
