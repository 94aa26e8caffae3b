package com.talrero.portal.bizPolicy.biz.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.webservices.IWebService;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of the biz policy component.
 * 
 */
public class BizPolicy extends BaseComponent implements IBizPolicy, IWebService {

  /**
   * Gets a command given the name of the command
   * @param context  context of the command
   * @param commandName comamnd to get
   * @return the command instance
   * @throws BizException 
   */
  protected ICommand getCommand(IContext context, String commandName) throws BizException
  {
    // When no command manager is registered this returns null instead of throwing, so callers must
    // handle a null command.
    ICommandManager commandManager = getCommandManager();
    ICommand command = null;
    
    if(commandManager != null)
    {
      command = commandManager.getCommand(context, commandName);
 
      // A missing command is reported with the command name as the message argument.
      if (command == null)
      {
        throw new BizException(com.talrero.portal.resources.BizPolicy.class, "POP.002.0005", new Object[]{commandName});
      }
    }

    return command;
  }

  /**
   * Gets a command given the name of the command and type of action
   * @param context context of the command
   * @param commandName command to get
   * @param type type of action
   * @return the command instance
   * @throws BizException 
   */
  protected ICommand getCommand(IContext context, String commandName, String type) throws BizException
  {
    // Unlike the two-argument form, this assumes a command manager is registered and does not
    // check for null.
    ICommand command = getCommandManager().getCommand(context, commandName, type);

    if (command == null)
    {
      throw new BizException(com.talrero.portal.resources.BizPolicy.class, "POP.002.0005", new Object[]{commandName});
    }

    return command;

  }
  
  /**
   * Gets a command given the name of the command and uri of the receiver
   * @param context context of the command
   * @param commandName command to get
   * @param uri of the receiver
   * @return the command instance
   * @throws BizException 
   */
  protected ICommand getCommand(IContext context, String commandName, IURI uri) throws BizException
  {
    // Resolves the command for the receiver URI, so the same name may give different commands per
    // receiver.
    ICommand command = getCommandManager().getCommand(context, commandName, uri);

    if (command == null)
    {
      throw new BizException(com.talrero.portal.resources.BizPolicy.class, "POP.002.0005", new Object[]{commandName});
    }
    return command;
  }

  protected ICommandManager getCommandManager()
  {
    // Looked up on every call rather than cached, so a replaced command manager is picked up at
    // once.
    return PortalSystem.getComponentProvider(ICommandManager.class);
  }
  

  /*
   * (non-Javadoc)
   * @see com.talrero.portal.webservices.IWebService#isWebServiceEnabled()
   */
  public boolean isWebServiceEnabled() throws PortalException
  {            
    // The web service is on exactly when this component's configuration marks it enabled.
    boolean enabled =  getComponentData().getEnabled();
  
    return enabled;
  }

  /*
   * (non-Javadoc)
   * @see com.talrero.portal.webservices.IWebService#getWebServiceName()
   */
  public String getWebServiceName() throws PortalException
  {
    return getComponentName();
  }

  /*
   * (non-Javadoc)
   * @see com.talrero.portal.webservices.IWebService#getWebServiceCommands(com.talrero.portal.bizPolicy.IContext)
   */
  public Collection getWebServiceCommands(IContext context) throws PortalException
  {
    // default implementation returns no commands;
    // sub-classes override this if webservice enabled.
    return new ArrayList();
  }


}
