package com.talrero.portal.bizPolicy.command.system;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Gets the VmID of the currently executing server.
 */
@Component(immediate = true
	    , property = { "name:String=" + GetVmID.COMMAND_NAME
			    , "category:String=system"
			    , "securityRealm:String=securityrealm.command.public"}
	    , service = {ICommand.class})
public class GetVmID extends Command {

  public static final String COMMAND_NAME = "getVmID";
  
  @Activate
  @Override
  protected void activate(Map<String,Object> config) throws InitializationException
  {
    super.activate(config);
  }
  
  @Deactivate
  @Override
  protected void deactivate()
  {
    super.deactivate();
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
   */
  @Override
  protected String getCommandBeanClassName() {
    return GetVmIDBean.class.getName();
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
   */
  public Class<?> getReturnType() {
    // handle returns the String from PortalSystem.getVMID().
    return String.class;
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
   */
  public Object handle(IContext context, ICommandBean commandBean)
      throws BizException
  {
    // The bean's contents are not read.
    return getVmID(context);
  }

  /**
   * Returns the ID of the currently executing server.
   * 
   * @param context The context.
   * @return The server ID.
   * @throws BizException If an unexpected error occurs.
   */
  public static String getVmID(IContext context) throws BizException
  {
    // The context is not used. BizException is declared only to match the command method
    // signature, and nothing here throws it.
    return PortalSystem.getVMID();
  }
  
}
