/*
 * Answers whether a thing is anonymous, as a command registered under isAnonymous that returns a
 * Boolean. handle takes the thing ID from an IsAnonymousBean and passes it to isAnonymous. That
 * method looks up the thing's mechanics and, only when they are IBasicMechanics, runs an access
 * check, the query and event firing in that order. The check and the events each run only when the
 * context's traits enable them. Any PortalException on the way is rethrown as a BizException
 * tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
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
  property = {
      "name:String="+IsAnonymous.IS_ANONYMOUS,
      "category:String=access",
      "securityRealm:String=securityrealm.command.restricted"
 
  },
  immediate = true  
)
public class IsAnonymous extends Command {

	public static final String IS_ANONYMOUS = "isAnonymous";
	

  @Activate 
  @Override
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate 
  @Override
  protected void deactivate() {
    super.deactivate();
  }
  
	@Override
  protected String getCommandBeanClassName() {
		return IsAnonymousBean.class.getName();
	}

	@Override
  public Class<?> getReturnType() {
		return Boolean.class;
	}

	@Override
  public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		IsAnonymousBean bean = (IsAnonymousBean) commandBean;
		return isAnonymous(context, bean.getThingID());
	}

	// Mechanics that are not IBasicMechanics yield false with no access check and no event. The
	// check runs before the query, so a refused caller gets an exception instead of an answer, and
	// events fire only after the query returns.
	public Boolean isAnonymous(IContext context, IThingID thingID) throws BizException {
    boolean returnVal;

    try {
			IMechanics mechanics = this.getMechanics(thingID);
			if (mechanics instanceof IBasicMechanics) {
				IBasicMechanics basicMechanics = (IBasicMechanics) mechanics;
				this.checkAccess(context, thingID, basicMechanics);
				returnVal = this._isAnonymous(context, thingID, basicMechanics);
				this.fireEvents(context, thingID, basicMechanics);
			} else {
				returnVal = false;
			}
		} catch (PortalException e) {
			throw new BizException(e, IS_ANONYMOUS);
		}
		
		return new Boolean(returnVal);
	}
	
	protected void checkAccess(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		// With access checking off in the traits, the view check is skipped and the query proceeds
		// for any user.
		if (traits.hasAccess()) {
			basicMechanics.checkViewAuthentication(thingID, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
		}
	}

	protected boolean _isAnonymous(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException {
		return basicMechanics.isAnonymous(thingID);
	}

	protected void fireEvents(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// Runs only when events are enabled in the traits, so with events off the command has no
		// effect beyond the query itself.
		if (traits.hasEvents()) {
			basicMechanics.fireViewAuthenticationEvent(thingID, context.getUserID(), 512);
		}
	}
	
}
