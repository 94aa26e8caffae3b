/*
 * Registers a delete command for shell records that refuses to delete the two shells the portal
 * system resolves from the shell.default and shell.base URIs. The command is published as an OSGi
 * ICommand named delete, with category and type set to the shell DBO name and a restricted
 * security realm, and its activation and deactivation go straight to DeleteCommand. The access
 * check compares the requested ID with each protected ID before handing off to the inherited
 * check.
 */
package com.talrero.portal.portlet.wm_xt_shell.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.meta.DeleteCommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.portlet.wm_xt_shell.ShellThing;
import com.talrero.portal.portlet.wm_xt_shell.resources.ShellResources;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * DeleteShell
 */
@Component(
  service = ICommand.class,
  immediate = true,
  property = {
    "name:String=" + DeleteShell.COMMAND_NAME, 
    "category:String=" + ShellThing.DBO_NAME,
    "type:String=" + ShellThing.DBO_NAME,
    "securityRealm:String=securityrealm.command.restricted",
    "axsrft:Boolean=true"
  }
)
public class DeleteShell extends DeleteCommand
{
  // Used in the component's name property, so changing it changes the name the command is
  // registered under.
  public static final String COMMAND_NAME = "delete";
  /**
   * Constructor
   */
  public DeleteShell()
  {
  }
  
  @Override
  @Activate
  protected void activate(Map<String, Object> properties) throws InitializationException
  {
    super.activate(properties);
  }
  
  @Override
  @Deactivate
  protected void deactivate()
  {
    super.deactivate();
  }
  
  @Override
  protected void checkAccess(IContext context, IThingID originalThingToDeleteID, IThingIDList deletedThingList) throws PortalException, PortalAccessException
  {
    IThingID defaultSkinId = (IThingID)PortalSystem.getPortalSystem().acquireURI("shell.default");
    // Only the requested ID is compared; deletedThingList is passed on to the inherited check
    // unchanged.
    if (originalThingToDeleteID.equals(defaultSkinId))
    {
      // The Default Shell cannot be deleted.
      throw new PortalException(ShellResources.class, "POP.012.0001.wm_xt_shell", new Object[] {defaultSkinId.getThing().getName()});
    }
    
    // The refusal message takes the protected shell's name as its parameter, as in the
    // default-shell case above.
    IThingID baseSkinId = (IThingID)PortalSystem.getPortalSystem().acquireURI("shell.base");
    if (originalThingToDeleteID.equals(baseSkinId))
    {
      // The Base Shell cannot be deleted.
      throw new PortalException(ShellResources.class, "POP.012.0002.wm_xt_shell", new Object[] {baseSkinId.getThing().getName()});
    }
    
    // Reached only when neither protected shell matches, so those shells are refused before any
    // permission check in the superclass runs.
    super.checkAccess(context, originalThingToDeleteID, deletedThingList);
  }
}
