/*
 * Registers an OSGi command named setAnonymous that switches a thing's authentication setting
 * between anonymous and default, optionally recursively. handle reads the bean and calls
 * setAnonymous. setAnonymous fetches the thing's basic mechanics, then runs a permission check,
 * the change through _setAnonymous and event firing, in that order. Checking and event firing each
 * depend on the context traits, and any PortalException becomes a BizException tagged with the
 * command name.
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
		service = { ICommand.class },
		property = {
				"name:String="+SetAnonymous.SET_ANONYMOUS,
				"category:String=access",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean="+true
		},
		immediate=true
)
public class SetAnonymous extends Command {
	public static final String SET_ANONYMOUS = "setAnonymous";

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	protected String getCommandBeanClassName() {
		return SetAnonymousBean.class.getName();
	}

	public Class<?> getReturnType() {
		return void.class;
	}

	// Always returns null, matching the void return type.
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		SetAnonymousBean bean = (SetAnonymousBean) commandBean;
	
		setAnonymous(
			context,
			bean.getThingID(),
			bean.isRecursive(),
			bean.isAnonymous()
		);

		return null;
	}

	public void setAnonymous(IContext context, IThingID thingID, boolean isRecursive, boolean isAnonymous) throws BizException {
		try {
			IBasicMechanics basicMechanics = (IBasicMechanics)getMechanics(thingID);

			checkAccess(context, thingID, isRecursive, basicMechanics);
			// The change follows the check, so a failed check leaves the setting untouched. Events
			// follow the change, so a failed change fires nothing.
			_setAnonymous(context, thingID, isRecursive, isAnonymous, basicMechanics);
			// fireEvents takes isAnonymous before recursive, the reverse of _setAnonymous, so keep
			// the argument order in mind when editing either call.
			fireEvents(context, thingID, isAnonymous, isRecursive, basicMechanics);
		} catch (PortalException e) {
			throw new BizException(e, SET_ANONYMOUS);
		}
	}

	protected void checkAccess(IContext context, IThingID thingID, boolean isRecursive, IBasicMechanics accessMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		
		if (traits.hasAccess()) {
			// Uses the authentication check rather than the access check used by the setAces
			// commands.
			accessMechanics.checkSetAuthentication(thingID, context.getUserID(), isRecursive);
		}
	}
	
	protected void _setAnonymous(IContext context, IThingID thingID, boolean recursive, boolean isAnonymous, IBasicMechanics basicMechanics) throws PortalException {
		// True maps to "anonymous" and false to "default". fireEvents repeats the same mapping, so
		// the two must change together.
		basicMechanics.setAuthentication(thingID, isAnonymous ? "anonymous" : "default", recursive);
	}

	protected void fireEvents(IContext context, IThingID thingID, boolean isAnonymous, boolean recursive, IBasicMechanics basicMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		// An event is fired only when the context traits enable events.
		if (traits.hasEvents()) {
			basicMechanics.fireSetAuthenticationEvent(thingID, context.getUserID(), 512, 
				isAnonymous ? "anonymous" : "default", recursive);
		}
	}
}
