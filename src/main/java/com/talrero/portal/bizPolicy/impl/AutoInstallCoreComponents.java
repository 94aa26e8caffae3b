package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.system.ISystemPolicy;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the registered components of every component provider in line with the provider's
 * config file, through the system policy's importCoreComponents, before fixes are installed. The
 * phase provider is left alone. A provider that fails is logged and the others still run.
 */
public class AutoInstallCoreComponents implements IInitializable {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public AutoInstallCoreComponents() {
		super();
	}

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			// One admin context is acquired here and shared by the imports of every provider.
			IContext context = ContextFactory.acquireAdminContext(false);
			// ALL_TRAITS is a shared immutable constant, so setTraits must not change it in place;
			// a context keeps its own copy.
			context.setTraits(Traits.ALL_TRAITS); // give global install rights to this code block
			IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			ISystemPolicy systemPolicy = (ISystemPolicy) bizPolicyManager.getBizPolicy("system");

			// Providers are registered under several names; each one is imported once.
			Set<IComponentProvider> done = Collections.newSetFromMap(new IdentityHashMap<IComponentProvider, Boolean>());
			// A failure to get the context or the system policy aborts init with code 1. A failure
			// inside one provider's import is only logged, and the remaining providers still run.
			for (Map.Entry<String, IComponentProvider> entry : PortalSystem.getComponentProviders().entrySet()) {
				IComponentProvider provider = entry.getValue();
				// The phase provider is recognised by its registry key. The set compares by
				// identity, so a provider registered under a second name is skipped even if its
				// equals says otherwise.
				if (IComponentProvider.PHASE_PROVIDER.equals(entry.getKey()) || !done.add(provider))
					continue;
				try {
					List<IComponent> imported = systemPolicy.importCoreComponents(context, provider, null);
					// Nothing is logged when the import returns null or an empty list.
					if (imported != null && !imported.isEmpty() && logger.isInfoEnabled())
						logger.info("Imported " + imported.size() + " core components of " + entry.getKey());
				} catch (PortalException pe) {
					logger.warn("Unable to import the core components of " + entry.getKey(), pe);
				}
			}
		} catch (PortalException pe) {
			throw new InitializationException(pe, 1);
		}
	}

	@Override
	public void shutdown() {}
}
