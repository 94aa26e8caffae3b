/*
 * Registers an OSGi command in the restricted realm that makes the license mechanics refresh the
 * portal-enabled status and returns nothing. handle ignores its bean, since createBean returns
 * null, and calls refreshPortalEnabled(context). That method resolves the "license" mechanics and
 * passes them to the protected two-argument overload, which performs the refresh. Any
 * PortalException from the lookup or the refresh surfaces as a BizException tagged
 * refreshPortalEnabled. A separate protected fireEvents sends a license refresh event for the
 * current user, but only when the context's traits enable events.
 */
package com.talrero.portal.bizPolicy.command.license;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.license.ILicenseMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
* Forces refresh of Portal Enabled status.
*/
@Component(service={ICommand.class}, 
	property={"name:String=refreshPortalEnabled", "category:String=license", 
		"securityRealm:String=securityrealm.command.restricted"},
	immediate=true)
public class RefreshPortalEnabled extends Command {

   // Same value as the name component property; passed to BizException so that failures identify
   // this command.
   public static final String COMMAND_NAME = "refreshPortalEnabled";

   /**
    * <code>activate</code> 
    * @param config - Includes component properties (login configuration, etc)
    * @exception InitializationException Initialization failure
    */
   @Override
   @Activate
   protected void activate(Map<String,Object> config) throws InitializationException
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
   protected String getCommandBeanClassName() {
   	return null;
   }
   
   @Override
   public ICommandBean createBean(IContext context, Map<String,?> properties) throws BizException 
   {
       return null;
   }
   
   @Override
   public Class<?> getReturnType()
   {
       // void.class tells callers that no result is produced, so handle returns null.
       return (void.class);
   }
   
   @Override
   public Object handle(IContext context, ICommandBean commandBean) throws BizException
   {       
       refreshPortalEnabled(context);
       return null;
   }
   
   /**
    * <code>refreshPortalEnabled</code> Forces a refresh of Portal Enabled 
    * status.
    * @throws BizException 
    */
   public void refreshPortalEnabled(IContext context) throws BizException
   {
       try 
       {
           // Looked up by the fixed key "license" rather than from an item ID; a wrong mechanics
           // type raises ClassCastException, which the PortalException handler does not catch.
           ILicenseMechanics mech = (ILicenseMechanics) getMechanics ("license");
           refreshPortalEnabled(context, mech);
       }
       catch (PortalException pe) {
           throw new BizException(pe, COMMAND_NAME);
       }
   }

   /**
    * <code>refreshPortalEnabled</code> Forces a refresh of Portal Enabled 
    * status.
    * @throws PortalException
    */
   protected void refreshPortalEnabled(IContext context, ILicenseMechanics mechanics) throws PortalException
   {
       // Takes the context as well as the mechanics, so an override can use the caller's identity
       // or traits; this version uses only the mechanics.
       mechanics.refreshPortalEnabled();
   }
   
   /**
    * <code>fireEvents</code> Fires a license refresh event if events are enabled.
    */
   protected void fireEvents(IContext context, ILicenseMechanics mechanics) throws PortalException
   {
       // With events disabled in the traits, nothing is fired and no error is raised.
       if (context.getTraits().hasEvents())
           mechanics.fireLicenseRefreshEvent(context.getUserID());
   }
}
