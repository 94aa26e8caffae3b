/*
 * Registers a dynamic portlet type through the dynamic portlet install mechanics. handle unpacks
 * the bean's descriptor wrapper, portlet name and original type, then passes them to
 * registerDynamicPortletType. That method first runs the mechanics' install check for the calling
 * user, then registers the type, and only when registration yields a URI fires an install
 * component event for that user and URI. The URI, which may be null, is the command's result, and
 * any failure along the way is rethrown as a BizException.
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
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.impl.PortletProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = { "name:String=registerDynamicPortletType", "category:String=install", "securityRealm:String=securityrealm.command.development",
    "axsrft:Boolean=true" }, immediate = true)
public class RegisterDynamicPortletType extends BaseInstallCommand
{
  public static final String REGISTER_DYNAMIC_PORTLET_TYPE = "registerDynamicPortletType";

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

  // Its wrapper field has the same type that PrepRegisterDynamicPortletType returns; all three
  // fields start as null and are passed through unchanged.
  public static class RegisterDynamicPortletTypeCommandBean extends CommandBean
  {
    private PortletProvider.PortletDescriptorWrapper wrapper;
    private String portletName;
    private String origPortletType;

    public PortletProvider.PortletDescriptorWrapper getWrapper()
    {
      return wrapper;
    }

    public void setWrapper(PortletProvider.PortletDescriptorWrapper wrapper)
    {
      this.wrapper = wrapper;
    }

    public String getPortletName()
    {
      return portletName;
    }

    public void setPortletName(String portletName)
    {
      this.portletName = portletName;
    }

    public String getOrigPortletType()
    {
      return origPortletType;
    }

    public void setOrigPortletType(String origPortletType)
    {
      this.origPortletType = origPortletType;
    }
  }

  protected String getCommandBeanClassName()
  {
    return RegisterDynamicPortletTypeCommandBean.class.getName();
  }

  public Class<?> getReturnType()
  {
    return IURI.class;
  }

  public Object handle(IContext context, ICommandBean commandBean) throws BizException
  {
    // The cast happens outside the try block, so a bean of the wrong class throws
    // ClassCastException instead of BizException.
    RegisterDynamicPortletTypeCommandBean bean = (RegisterDynamicPortletTypeCommandBean) commandBean;
    return registerDynamicPortletType(context, bean.getWrapper(), bean.getPortletName(), bean.getOrigPortletType());
  }

  public IURI registerDynamicPortletType(IContext context, PortletProvider.PortletDescriptorWrapper wrapper, String portletName, String origPortletType) throws BizException
  {
    IURI resultURI = null;
    try
    {
      IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);
      DynamicPortletInstallMechanics dpim = (DynamicPortletInstallMechanics) manager.getMechanics("dynamicportletinstall");
      // The user ID is read once, so the install check and the event both refer to the same
      // caller.
      IThingID userID = context.getUserID();
      // This check runs before registration, so if it throws, nothing is registered and no event
      // is fired; its second argument is passed as null.
      dpim.checkInstallComponents(userID, null);
      resultURI = dpim.registerDynamicPortletType(wrapper, portletName, origPortletType);
      // A null URI skips the event, and null is then returned to the caller.
      if (resultURI != null)
      {
        // The event is fired only after registration has returned a URI, and it carries that URI
        // along with the fixed event code 512.
        dpim.fireInstallComponentEvent(userID, 512, resultURI);
      }
      return resultURI;
    }
    catch (Exception e)
    {
      // Exceptions from the lookup, the check, the registration or the event are all wrapped here,
      // so a failing event also fails the command even though registration already happened.
      throw new BizException(e, getComponentName());
    }
  }

  @Override
  public boolean isWebServiceEnabled() throws PortalException
  {
    return false;
  }

}
