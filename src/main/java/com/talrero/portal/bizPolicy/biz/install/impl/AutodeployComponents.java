/*
 * At initialization it builds a context with every trait, optionally sets the request-scoped
 * "installLP" flag from the config attribute, and asks the "install" policy to synchronize the
 * deploy folder. A PortalException is rethrown as an InitializationException with code 1.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;

/**
 * Synchronizes the deploy folder through the install policy at initialization.
 * 
 */
public class AutodeployComponents implements IInitializable {

	public AutodeployComponents() {
		super();
	}

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			// The context is built from an empty attribute map, so only the attributes and traits
			// set below apply.
			IContext defaultContext = ContextFactory.acquireContext(new HashMap());
			String installLP = data.getConfig().getAttribute("installLP");
			// The flag is set only when the attribute is present; any value other than "true"
			// (case-insensitive) becomes false.
			if (StringTools.notEmpty(installLP)) {
				defaultContext.setAttribute("installLP", Boolean.parseBoolean(installLP), IContext.SCOPE_REQUEST);
			}
			defaultContext.setTraits(Traits.ALL_TRAITS); // give global install
															// rights to this
															// code block
			IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			// The cast assumes the component registered as "install" implements IInstallPolicy.
			IInstallPolicy installPolicy = (IInstallPolicy) bizPolicyManager.getComponent("install");
			installPolicy.syncDeployFolder(defaultContext, false);
		}// try
		catch (PortalException pe) {
			throw new InitializationException(pe, 1);
		}
	}// init

	@Override
	public void shutdown() {}
}
