/*
 * Removes one alias, named by either a String or an IURI key, as a registered command. handle
 * casts the incoming bean to AliasBean and passes its key to removeAlias. removeAlias rejects a
 * null key, fetches the alias mechanics through getAliasMechanics and hands that same instance to
 * checkAccess, the three-argument removeAlias and fireEvents, in that order. Any PortalException
 * from those steps is rethrown as a BizException tagged with REMOVE_ALIAS.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published as an ICommand named removeAlias, in the alias category and the restricted security
 * realm; immediate makes it activate as soon as its references are satisfied.
 */
@Component(
        service = ICommand.class,
        property = {
                "name:String=removeAlias",
                "category:String=alias",
                "securityRealm:String=securityrealm.command.restricted",
                "axsrft:Boolean=true"
        },
        immediate = true
)

public class RemoveAlias extends BaseAliasCommand 
{
	// Command name attached to every BizException that removeAlias throws, including when a
	// subclass runs the same flow.
	public static final String REMOVE_ALIAS	= "removeAlias";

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

	protected String getCommandBeanClassName() {
		return AliasBean.class.getName();
	}

	public Class<?> getReturnType() {
		return Void.TYPE;
	}

	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		AliasBean 							bean 		 		= null;
		Object								key					= null;

		// The cast matches the bean class returned by getCommandBeanClassName; a bean of any other
		// class fails here with ClassCastException.
		bean = (AliasBean)commandBean;
		key = bean.getKey();
		removeAlias(context,key);

		return null;
	}

	public void removeAlias(IContext context, Object key) throws BizException 
	{
		IAliasMechanics	aliasMechanics	= null;

		// A null key fails with POP.002.0010 before any mechanics are fetched, so nothing is
		// checked, removed or announced.
		if (key == null) {
			throw new BizException(BizPolicy.class, "POP.002.0010", REMOVE_ALIAS);
		}
		// The order matters: a denied access check or an unknown alias stops the call before
		// anything is removed, and the remove event fires only after removal returns.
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
			throw new BizException(exception, REMOVE_ALIAS);
		}
	}

	protected void checkAccess(
			IContext		context,
			Object			key,
			IAliasMechanics	aliasMechanics)
	throws PortalException, PortalAccessException {
		ITraits	traits	= context.getTraits();
		// Without the access trait the check is skipped entirely, and keys that are neither String
		// nor IURI are never checked.
		if (traits.hasAccess()) {
			if (key instanceof String) {
				aliasMechanics.checkRemoveAlias(context.getUserID(), (String) key);
			} else if (key instanceof IURI) {
				aliasMechanics.checkRemoveAlias(context.getUserID(), (IURI) key);
			}
		}
	}

	public void removeAlias(
			IContext		context,
			Object			key,
			IAliasMechanics	aliasMechanics)
	throws BizException {

		// Only String and IURI keys reach the mechanics; for any other key type this method
		// returns without removing anything.
		if (key instanceof String) {
			String keyString = (String) key;
			aliasMechanics.lookupAlias(keyString);	// throws if unknown alias
			aliasMechanics.removeAlias(keyString);
		} else if (key instanceof IURI) {
			IURI keyURI = (IURI) key;
			aliasMechanics.lookupAlias(keyURI);		// throws if unknown alias
			aliasMechanics.removeAlias(keyURI);
		}
	}

	protected void fireEvents(
			IContext		context,
			Object			key,
			IAliasMechanics	aliasMechanics)
	throws PortalException {
		ITraits	traits	= context.getTraits();
		// The event is sent only when the context's traits enable events, and it carries the key
		// exactly as passed in.
		if (traits.hasEvents()) {
			aliasMechanics.fireAliasRemoveEvent(context.getUserID(), key);
		}
	}
}
