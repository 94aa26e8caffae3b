/*
 * Makes the aliases of one target IURI match a comma-separated list. setThingAliases fetches the
 * createAlias, removeAlias and lookupAlias commands and the alias mechanics, then checks access on
 * the target. It maps each existing alias in lower case to its stored spelling and reads the
 * requested names one by one. An exact match stays as it is, a match that differs only in case is
 * removed and recreated, and a new name is created unless it is already in use. Existing aliases
 * left unmatched at the end are removed.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.cache.caches.IAliasKey;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		service = ICommand.class,
		property = {
				"name:String=setThingAliases",
				"category:String=alias",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true"
		},
		immediate = true
)

public class SetThingAliases extends Command {

	public static final String COMMAND_NAME = "setThingAliases";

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

	// Request bean holding the target IURI and the raw comma-separated alias string.
	public static class SetThingAliasesBean extends CommandBean
	{
		private static final long	serialVersionUID	= 3621741140579106554L;
		protected IURI				m_resourceURI		= null;
		protected String			m_aliases			= null;

		public SetThingAliasesBean()
		{
			super();
		}

		@Override
		public void release()
		{
			// Both fields are cleared before the superclass release, so neither the target nor the
			// aliases survive a release.
			m_resourceURI = null;
			m_aliases = null;
			super.release();
		}

		public IURI getResourceURI()
		{
			return m_resourceURI;
		}

		public void setResourceURI(IURI uri)
		{
			this.m_resourceURI = uri;
		}

		public String getAliases()
		{
			return m_aliases;
		}

		public void setAliases(String aliases)
		{
			this.m_aliases = aliases;
		}
	}


	@Override
	protected String getCommandBeanClassName() {
		return SetThingAliasesBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		return Void.TYPE;
	}

	@Override
	public Object handle(IContext context, ICommandBean commBean) throws BizException {
		SetThingAliasesBean bean = (SetThingAliasesBean)commBean;
		// Both values are passed on unchecked; a null or empty alias string removes every existing
		// alias of the target.
		setThingAliases(context, bean.getResourceURI(), bean.getAliases());
		return null;
	}

	public void setThingAliases(IContext ctx, IURI target, String aliases)
	throws BizException
	{
		// Get the other alias commands
		try {
			// The components are looked up by registered name and cast to concrete classes; a
			// component of another class under that name fails the cast.
			CreateAlias create = (CreateAlias)getComponentProvider().getComponent("createAlias");
			RemoveAlias remove = (RemoveAlias)getComponentProvider().getComponent("removeAlias");
			LookupAlias lookup = (LookupAlias)getComponentProvider().getComponent("lookupAlias");
			IAliasMechanics am = (IAliasMechanics)getMechanics("alias");

			// Only create permission on the target is checked here; each removal also runs
			// RemoveAlias's own access check.
			checkAccess(ctx, am, target);

			Map<String, String> existingAliases = new HashMap<>(16);

			// Fill in all the existing aliases
			Collection<IAliasKey> aliasKeys = am.lookupAliasKeys(target);
			// A null result is treated as a target with no aliases.
			if(aliasKeys != null) {
				Iterator <IAliasKey> i = aliasKeys.iterator();
				while (i.hasNext()) {
					IAliasKey ak = i.next();
					// Keyed by lower case so the requested names can be matched without regard to
					// case; the value keeps the stored spelling for removal.
					existingAliases.put(ak.getKeyName().toLowerCase(), ak.getKeyName());
				}
			}

			// Process the requested aliases, if any
			if((aliases != null) && aliases.length() > 0) {
				// Tokens are not trimmed, so "a, b" asks for " b"; consecutive commas produce no
				// empty token.
				StringTokenizer tokens = new StringTokenizer(aliases, ",");
				while(tokens.hasMoreTokens()) {
					String newAlias = tokens.nextToken();
					// Example: existing Home and Docs give {home=Home, docs=Docs}; for
					// "home,Docs,news", home matches only by key, so Home is removed and home is
					// created, Docs matches exactly and is kept, and news is looked up and then
					// created.
					if (existingAliases.containsValue(newAlias)) {
						// Alias was unchanged.  Take that out of the list of
						// things to be removed...
						existingAliases.remove(newAlias.toLowerCase());
					} else if (existingAliases.containsKey(newAlias.toLowerCase())) {
						// Keep alias from being removed, even though case has
						// changed.  Expensive sledge hammer, but it gets the
						// job done...
						String origAliasName = existingAliases.get(newAlias.toLowerCase());
						// Dropped from the map before recreating, so the final loop does not
						// remove it a second time.
						existingAliases.remove(newAlias.toLowerCase());
						remove.removeAlias(ctx, origAliasName);
						create.createAlias(ctx, newAlias, target, null, false);
					} else {
						// New alias for this thing; fail if the name is
						// already in use
						IAliasValue aliasValue = lookup.lookupAlias(ctx, newAlias);
						// A name that is not one of the target's own aliases but already resolves
						// fails with POP.002.0095. Aliases created or removed earlier in the loop
						// stay in place.
						if (aliasValue != null) {
							throw new BizException(BizPolicy.class, "POP.002.0095", new Object[]{newAlias}, "setThingAliases");
						} else {
							create.createAlias(ctx, newAlias, target, null, false);
						}
					}
				}
			}

			// Remove any remaining "old" aliases...
			Iterator <String> i = existingAliases.values().iterator();
			// Whatever is left in the map was not requested, so it is removed by its stored
			// spelling.
			while (i.hasNext()) {
				String oldAlias = i.next();
				remove.removeAlias(ctx, oldAlias);
			}
		} catch(BizException be) {
			// BizExceptions from the sub-commands or from this method keep their own codes; only
			// other PortalExceptions are wrapped under setThingAliases.
			throw be;
		} catch(PortalException pe) {
			throw new BizException(pe, "setThingAliases");
		}
	}

	protected void checkAccess(IContext context, IAliasMechanics mechanics, IURI thingID)
	throws PortalException
	{
		ITraits	traits	= context.getTraits();
		if (traits.hasAccess()) {
			// Skipped entirely when the context's traits turn off access checks.
			mechanics.checkCreateAlias(context.getUserID(), thingID);
		}
	}
}
