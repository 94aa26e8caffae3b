/*
 * Registers the getAuthScheme command, which returns the authentication scheme string for a thing.
 * getAuthScheme takes the basic mechanics for the thing and calls three protected steps in order:
 * checkAccess, _getAuthScheme and fireEvents. A subclass can override any single step. A
 * PortalException from any step becomes a BizException tagged with GET_AUTHSCHEME.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
   service = ICommand.class,
   property = {"name:String=getAuthScheme", "category:String=access", "securityRealm:String=securityrealm.command.restricted"},
   immediate = true
)
public class GetAuthScheme extends Command {
    public static final String GET_AUTHSCHEME = "getAuthScheme";


    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException {
        super.activate(props);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }


    @Override
    protected String getCommandBeanClassName() {
        return GetAuthSchemeBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return String.class;
    }


    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        // The cast holds only for a GetAuthSchemeBean, the class named by getCommandBeanClassName.
        GetAuthSchemeBean bean =(GetAuthSchemeBean)commandBean;
        return getAuthScheme(context, bean.getThingID());
    }

    public String getAuthScheme(IContext context, IThingID thingID) throws BizException {
        try {
            IBasicMechanics basicMechanics = (IBasicMechanics) getMechanics(thingID);

            // A failed check throws before the scheme is read, so neither the read nor the event
            // happens.
            checkAccess(context, thingID, basicMechanics);

            String authScheme = _getAuthScheme(context, thingID, basicMechanics);

            // The scheme is held in a local so the event can fire after a successful read and
            // before the value is returned.
            fireEvents(context, thingID, basicMechanics);

            return authScheme;
        } catch (PortalException pe) {
            throw new BizException(pe, GET_AUTHSCHEME);
        }
    }

   protected void checkAccess(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
      ITraits traits = context.getTraits();
      // When the traits turn access checking off, no view authentication check is made.
      if (traits.hasAccess()) {
              // Along with the user ID, the check receives the context's request-scope attributes.
              basicMechanics.checkViewAuthentication(thingID, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
      }
  }

   protected String _getAuthScheme(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException {
      return basicMechanics.getAuthentication(thingID);
  }

   protected void fireEvents(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException {
      ITraits traits = context.getTraits();
      // Events are sent only when the traits enable them, and the value 512 is passed to the
      // mechanics as it stands.
      if (traits.hasEvents()) {
                  basicMechanics.fireViewAuthenticationEvent(thingID, context.getUserID(), 512);
      }
  }

}
