/*
 * Returns the property editor category descriptors from the web application's property editor
 * manager, optionally in a caller-chosen locale. handle casts its bean to the nested bean type and
 * passes the bean's locale string to listPropertyEditors. listPropertyEditors switches the shared
 * context's locale for the lookup, then restores it in a finally block. It rethrows
 * PortalException as BizException tagged with the command name.
 */
package com.talrero.portal.framework.propertyeditor.command;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorCategoryDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Locale;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * immediate=true makes OSGi Declarative Services activate this component as soon as it is
 * satisfied, not on first lookup.
 */
@Component(service = ICommand.class, property={"name:String=ListPropertyEditors", "category:String=developer", "securityRealm=securityrealm.command.development"}, immediate=true)
public class ListPropertyEditors extends Command {

   /**
    * The command name
    */
   public static final String COMMAND_NAME = "ListPropertyEditors";

   @Override
   @Activate
   protected void activate(Map<String, Object> config) throws InitializationException {
      super.activate(config);
   }

   @Override
   @Deactivate
   protected void deactivate() {
      super.deactivate();
   }

   /**
    * @see Command#getCommandBeanClassName()
    */
   protected String getCommandBeanClassName() {
      return ListPropertyEditorsCommandBean.class.getName();
   }

   /**
    * @see ICommand#getReturnType()
    */
   public Class<?> getReturnType() {
      return IPropertyEditorCategoryDescriptor[].class;
   }

   /**
    * @see ICommand#handle(IContext, ICommandBean)
    */
   public Object handle(IContext context, ICommandBean bean) throws BizException {

      // A bean of any other type fails here with ClassCastException before any locale change.
      ListPropertyEditorsCommandBean b = (ListPropertyEditorsCommandBean) bean;
      return listPropertyEditors(context, b.getLocale());
   }

   /**
    * @param context
    * @param locale
    * @return list of property editor category descriptors.
    * @throws BizException 
    */
   public IPropertyEditorCategoryDescriptor[] listPropertyEditors(IContext context,
                                                                  String locale) throws BizException {

      // The locale is saved before anything changes so that the finally block can restore it even
      // when the lookup throws; without this, the caller's context would keep the requested
      // locale.
      Locale oldLocale = context.getLocale();
      try {
         // An empty locale skips the switch, so the descriptors come back in whatever locale the
         // context already has.
         if (!StringTools.isEmpty(locale)) {
            context.setLocale(locale);
         }
         IWebApplication webApp = PortalSystem.getComponentProvider(IWebApplication.class);
         IPropertyEditorManager manager = webApp.getPropertyEditorManager();
         // The manager reads the locale from the context, so the switch above must happen before
         // this call.
         return manager.getDescriptors(context);
      }
      catch (PortalException e) {
         // Only PortalException is wrapped; runtime exceptions pass through unchanged, and the
         // locale is still restored.
         throw new BizException(e, COMMAND_NAME);
      }
      finally {
         context.setLocale(oldLocale);
      }
   }

   /**
    * This is the input bean for {@link ListPropertyEditors}
    */
   public static class ListPropertyEditorsCommandBean extends CommandBean {
      private static final long serialVersionUID = -189498108794590160L;

      public ListPropertyEditorsCommandBean() {
         super();
      }

      public void release() {
         super.release();
      }

      /**
       * @see ListPropertyEditors#listPropertyEditors(IContext, String)
       */
      protected String locale = null;

      public String getLocale() {
         return locale;
      }
      /**
       * The locale starts as null, and leaving it unset keeps the context's own locale.
       */
      public void setLocale(String locale) {
         this.locale = locale;
      }
   }
}
