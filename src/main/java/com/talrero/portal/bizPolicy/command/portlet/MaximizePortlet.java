/*
 * Registers an OSGi command named maximizePortlet that switches a portlet resource between
 * maximized and normal view by queuing a navigation URL. handle casts the incoming bean to
 * MaximizePortletCommandBean and passes its resource ID and flag to maximizePortlet. That method
 * resolves the storage mechanics, runs checkAccess and then execute, and fires the denied, failed
 * or success hook depending on the outcome. Failures leave as a BizException tagged with
 * COMMAND_NAME, and the command returns nothing and is not offered as a web service.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.framework.session.impl.JumpingBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=ICommand.class, property={"name:String=maximizePortlet", "category:String=portlet", "securityRealm:String=securityrealm.command.public" }, immediate=true)
public class MaximizePortlet extends Command
{
   // Matches the component's name property and is attached to every BizException this class
   // throws.
   public static final String COMMAND_NAME = "maximizePortlet";

   @Override
   @Activate
   protected void activate(Map<String, Object> config) throws InitializationException
   {
      super.activate(config);
   }
   @Override
   @Deactivate
   protected void deactivate()
   {
      super.deactivate();
   }

   // handle casts its bean to this class, so the two must name the same type.
   protected String getCommandBeanClassName()
   {
      return MaximizePortletCommandBean.class.getName();
   }
   
   public Class<?> getReturnType()
   {
      return void.class;
   }

   public boolean isWebServiceEnabled() throws PortalException
   {
      return false;
   }

   @Override
   public Object handle(IContext context, ICommandBean commandBean) throws BizException
   {
      // A bean of any other type fails here with a ClassCastException before any work is done.
      MaximizePortletCommandBean bean = (MaximizePortletCommandBean)commandBean;
      maximizePortlet(context, bean.getResourceURI(), bean.isMaximize());
      // Returns null because getReturnType declares void.
      return null;
   }
            
   public void maximizePortlet(IContext context, IThingID resourceId, boolean maximize) throws BizException
   {
      IBasicMechanics mechanics = null;
      try
      {
         // If the mechanics cannot be resolved, the command stops here wrapped in a BizException
         // and no event hook runs.
         mechanics = (IBasicMechanics)getMechanics(resourceId);
      }
      catch (PortalException pe)
      {
         throw new BizException(pe, COMMAND_NAME);
      }
      
      // Access is checked before execute so a refused request never pushes a URL. A
      // PortalAccessException from either call takes the denied path and any other exception the
      // failed path. Both paths rethrow, so the success hook is reached only when neither call
      // threw.
      try {
         checkAccess(context, resourceId, maximize, mechanics);
         execute(context, resourceId, maximize, mechanics);
      }
      catch (PortalAccessException pae)
      {
         fireDeniedEvent(context, resourceId, maximize, mechanics);
         throw new BizException(pae, COMMAND_NAME);
      }
      catch (Exception e)
      {
         fireFailedEvent(context, resourceId, maximize, mechanics);
         throw new BizException(e, COMMAND_NAME);
      }
      fireSuccessEvent(context, resourceId, maximize, mechanics);                                                                                        
   }
   
   // Chooses the jump target: maximizing uses the resource's own ID, while restoring uses the
   // parent ID of the resource's thing. For example, with maximize false the queued URL is the
   // string form of the parent, not of the portlet itself.
   protected void execute(IContext context, IThingID thingId, boolean maximize, IBasicMechanics mechanics) throws PortalException
   {
      String url = thingId.toString();
      if(!maximize)
         url = thingId.getThing().getParentID().toString();
             
      // The URL is queued on the JumpingBean obtained for this context rather than returned to the
      // caller.
      JumpingBean.getBean(context).pushJumpUrl(url);
}
   
   protected void fireSuccessEvent(IContext context, IThingID thingId, boolean maximize, IBasicMechanics mechanics) throws BizException
   {
      ITraits traits = context.getTraits();
      if (traits.hasEvents())
      {
         // no event is fired for this command
      }
   }
   
   protected void fireFailedEvent(IContext context, IThingID thingId, boolean maximize, IBasicMechanics mechanics) throws BizException
   {
      ITraits traits = context.getTraits();
      if (traits.hasEvents())
      {
         // no event is fired for this command
      }
   }
   
   protected void fireDeniedEvent(IContext context, IThingID thingId, boolean maximize, IBasicMechanics mechanics) throws BizException
   {
      ITraits traits = context.getTraits();
      if (traits.hasEvents())
      {
         // no event is fired for this command
      }
   }
   
   // This method and the three fire methods are protected hooks that a subclass can override to
   // add checks or events. A PortalAccessException thrown from checkAccess routes the call into
   // fireDeniedEvent.
   protected void checkAccess(IContext context, IThingID thingId, boolean maximize, IBasicMechanics mechanics) throws PortalException, PortalAccessException
   {
      ITraits traits = context.getTraits();
      if (traits.hasAccess())
      {
         // no access check is applied for this command
      }
   }
}
