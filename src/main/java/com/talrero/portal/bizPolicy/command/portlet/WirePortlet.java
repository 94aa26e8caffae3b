/*
 * Registers the "wirePortlet" command as an OSGi service and applies a portlet's wiring as stored
 * properties. createBean builds a WirePortletCommandBean from request properties, and handle
 * passes its target ID and wiring map to wirePortlet. wirePortlet gets the target's mechanics,
 * checks access, writes the properties through execute, and then fires one update-properties event
 * for success, failure or denial. Every checked failure reaches the caller as a BizException
 * tagged with COMMAND_NAME.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Restricted realm with axsrft set, unlike MaximizePortlet, since this command changes stored
 * portlet properties.
 */
@Component(service=ICommand.class, property={"name:String=wirePortlet", "category:String=portlet", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate=true)
public class WirePortlet extends Command
{
   // Matches the component's "name" property and tags every BizException this command throws.
   public static final String COMMAND_NAME = "wirePortlet";

   // Both lifecycle hooks only delegate to Command; immediate=true activates the component once
   // its references are satisfied rather than on first use.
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

   // createBean casts the bean the base class builds to WirePortletCommandBean, so this name must
   // stay that class or the cast fails.
   protected String getCommandBeanClassName()
   {
      return WirePortletCommandBean.class.getName();
   }
   
   // The base createBean fills normal properties first; the prefixed portlet_/property_ keys are
   // parsed afterwards and merged into the wiring map.
   public ICommandBean createBean(IContext context, Map<String, ?> properties) throws BizException
   {
      WirePortletCommandBean bean = (WirePortletCommandBean)super.createBean(context, properties);
      try
      {
         bean.setSpecialProperties(properties);
      }
      catch (Exception e)
      {
         // Wraps any failure while parsing the prefixed keys, including a ClassCastException when
         // a portlet_ or property_ value is not a String.
         throw new BizException(e, COMMAND_NAME);
      }
      return bean;
   }
   
   public Class<?> getReturnType()
   {
      // The command yields no value, which is why handle always returns null.
      return void.class;
   }

   @Override
   public Object handle(IContext context, ICommandBean commandBean) throws BizException
   {
      WirePortletCommandBean bean = (WirePortletCommandBean)commandBean;
      wirePortlet(context, bean.getResourceURI(), bean.getWiring());
      return null;
   }
            
   // The event methods receive the mechanics looked up here, while execute looks up the mechanics
   // again for the same target to write properties.
   public void wirePortlet(IContext context, IThingID targetPortletId, Map<String, WiredProperty> wiring) throws BizException
   {
      DifferenceMap diff = null;
      IBasicMechanics mechanics = null;
      try
      {
         mechanics = (IBasicMechanics)getMechanics(targetPortletId);
      }
      catch (PortalException pe)
      {
         // Failing to find mechanics throws before any access check or event, so no event fires
         // for this case.
         throw new BizException(pe, COMMAND_NAME);
      }

      // checkAccess runs before any property update, so a denied user never writes wiring.
      try {
         checkAccess(context, targetPortletId, mechanics);
         diff = execute(context, targetPortletId, wiring, mechanics);
      }
      catch (PortalAccessException pae)
      {
         // Denied and failed events pass a null diff because execute produced no result.
         fireDeniedEvent(context, targetPortletId, null, mechanics);
         throw new BizException(pae, COMMAND_NAME);
      }
      catch (Exception e)
      {
         // If firing the failed event throws, that BizException propagates in place of the one
         // wrapping e.
         fireFailedEvent(context, targetPortletId, null, mechanics);
         throw new BizException(e, COMMAND_NAME);
      }
      // Runs outside the try, so a failure while firing this event propagates directly and fires
      // no failed event.
      fireSuccessEvent(context, targetPortletId, diff, mechanics);                                                                                        
   }
   
   // Each wiring key k is stored as property "wiring.k" with the WiredProperty's string form; a
   // null value is passed as null so the property is removed. A null wiring map throws NullPointerException.
   protected DifferenceMap execute(IContext context, IThingID targetPortletId, Map<String, WiredProperty> wiring, IBasicMechanics mechanics) throws PortalException
   {
      // The same lookup is cast to IPortletMechanics here because updateProperties is called on
      // that type.
      IPortletMechanics pm = (IPortletMechanics)getMechanics(targetPortletId);
      Map<String, String> propMap = new HashMap<String, String>();
      Iterator<Map.Entry<String, WiredProperty>> it = wiring.entrySet().iterator();
      while (it.hasNext())
      {
         Map.Entry<String, WiredProperty> entry = it.next();
         propMap.put("wiring."+entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
      }
      // The DifferenceMap returned here becomes the diff that wirePortlet passes to
      // fireSuccessEvent.
      return pm.updateProperties(targetPortletId, context.getUserID(), propMap, context.getLocale());
   }
   
   protected void fireSuccessEvent(IContext context, IThingID targetPortletId, DifferenceMap diff, IBasicMechanics mechanics) throws BizException
   {
      ITraits traits = context.getTraits();
      // With events disabled in the traits, no event fires and the method does nothing.
      if (traits.hasEvents())
      {
         try
         {
            // The same event type is fired for success, failure and denial; only the diff differs.
            mechanics.fireUpdatePropertiesEvent(targetPortletId, context.getUserID(), 512, diff);
         }
         catch (PortalException e)
         {
            // A PortalException from firing the event is wrapped with the command name, just as in
            // the failure and denial paths.
            throw new BizException(e, COMMAND_NAME);
         }
      }
   }
   
   protected void fireFailedEvent(IContext context, IThingID targetPortletId, DifferenceMap diff, IBasicMechanics mechanics) throws BizException
   {
      ITraits traits = context.getTraits();
      // Events are again gated on the context traits, so a failed write fires no event when they
      // are off.
      if (traits.hasEvents())
      {
         try
         {
            mechanics.fireUpdatePropertiesEvent(targetPortletId, context.getUserID(), 512, diff);
         }
         catch (PortalException e)
         {
            throw new BizException(e, COMMAND_NAME);
         }
      }
   }
   
   // Takes the same arguments and makes the same call as the success and failure methods;
   // wirePortlet passes null as diff.
   protected void fireDeniedEvent(IContext context, IThingID targetPortletId, DifferenceMap diff, IBasicMechanics mechanics) throws BizException
   {
      ITraits traits = context.getTraits();
      if (traits.hasEvents())
      {
         try
         {
            mechanics.fireUpdatePropertiesEvent(targetPortletId, context.getUserID(), 512, diff);
         }
         catch (PortalException e)
         {
            throw new BizException(e, COMMAND_NAME);
         }
      }
   }
   
   // A PortalAccessException from checkUpdateProperties reaches wirePortlet, which fires the
   // denied event and rethrows.
   protected void checkAccess(IContext context, IThingID targetPortletId, IBasicMechanics mechanics) throws PortalException, PortalAccessException
   {
      ITraits traits = context.getTraits();
      if (traits.hasAccess())
      {
         // Skipped entirely when the context's traits disable access checks.
         mechanics.checkUpdateProperties(targetPortletId, context.getUserID());
      }
   }
}
