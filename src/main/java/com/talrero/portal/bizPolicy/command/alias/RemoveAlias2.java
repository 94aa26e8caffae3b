/*
 * Removes one alias named by a String through the same sequence as RemoveAlias, but with its own
 * request bean and command name. handle takes the key from a RemoveAlias2Bean and calls the
 * two-argument removeAlias. That method rejects a null key, fetches the mechanics once, then
 * checks access, looks up and removes the alias, and fires events. Any PortalException raised
 * along the way is rethrown as a BizException tagged with COMMAND_NAME.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published as an ICommand named removeAlias2; the name property and COMMAND_NAME carry the same
 * string.
 */
@Component(
		service = ICommand.class,
		property = {
				"name:String=removeAlias2",
				"category:String=alias",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true"
		},
		immediate = true
)

public class RemoveAlias2 extends BaseAliasCommand {
	// Used as the command tag on the BizExceptions thrown by removeAlias.
	public static final String COMMAND_NAME = "removeAlias2";

	@Activate
	@Override
	protected void activate(final Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	@Override
	protected void deactivate() {
		super.deactivate();
	}

	// Request bean for this command; getCommandBeanClassName returns its name and handle casts to
	// it, so the two must stay in step.
	public static class RemoveAlias2Bean extends CommandBean {

		private static final long serialVersionUID = 8691786520079363295L;
		/**
		 * Stays null until setKey is called; handle passes it on unchanged, and a null key is
		 * rejected with POP.002.0010.
		 */
		private String key;

		public RemoveAlias2Bean() {
			super();
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}

	@Override
	protected String getCommandBeanClassName() {
		return RemoveAlias2Bean.class.getName();
	}

	public Class<?> getReturnType() {
		return Void.TYPE;
	}

	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		RemoveAlias2Bean bean = (RemoveAlias2Bean) commandBean;
		String key = bean.getKey();
		removeAlias(context,key);
		return null;
	}

	// Validates the key and supplies the mechanics for the three-argument overload, which does the
	// actual lookup and removal.
	public void removeAlias(IContext context, String key) throws BizException {
		IAliasMechanics	aliasMechanics	= null;

		// Rejected before the mechanics are fetched, so a null key triggers no access check and no
		// event.
		if (key == null) {
			throw new BizException(BizPolicy.class, "POP.002.0010", COMMAND_NAME);
		}
		// Access is checked before anything changes, and events fire only after removal has
		// returned.
		try {
			// Get mechanics
			aliasMechanics = getAliasMechanics();

			// Check access
			checkAccess(context, key, aliasMechanics);

			// Remove alias
			removeAlias(context, key, aliasMechanics);

			// Fire events
			fireEvents(context, key, aliasMechanics);
		} catch (PortalException exception) {
			throw new BizException(exception, COMMAND_NAME);
		}
	}

	protected void checkAccess(
			IContext		context,
			String			key,
			IAliasMechanics	aliasMechanics)
					throws PortalException, PortalAccessException {
		ITraits	traits	= context.getTraits();
		// When the access trait is off, removal proceeds with no permission check.
		if (traits.hasAccess()) {
			aliasMechanics.checkRemoveAlias(context.getUserID(), key);
		}
	}

	// Can be called with mechanics the caller already holds; it does no null or access check of
	// its own.
	public void removeAlias(
			IContext		context,
			String			key,
			IAliasMechanics	aliasMechanics)
					throws BizException {
		// Lookup alias first so that we throw a meaningful error to the user
		aliasMechanics.lookupAlias(key);
		// Runs only if the lookup above returned without throwing.
		aliasMechanics.removeAlias(key);
	}

	protected void fireEvents(
			IContext		context,
			String			key,
			IAliasMechanics	aliasMechanics)
					throws PortalException {
		ITraits	traits	= context.getTraits();
		// The event is sent only when the context's traits enable events.
		if (traits.hasEvents()) {
			aliasMechanics.fireAliasRemoveEvent(context.getUserID(), key);
		}
	}
}
