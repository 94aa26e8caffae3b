/*
 * At initialization it builds a context with every trait and passes the "components" property, as
 * is, to the install policy's installBootstrapComponentsWithDependencies. A PortalException
 * becomes an InitializationException with code 1.
 */
package com.talrero.portal.bizPolicy.biz.install.impl;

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
 *
 * Installs the bootstrap components named in the "components" property together with their dependencies.
 * 
 *
 */
public class DeployBootstrapComponentsWithDependencies implements IInitializable {

	public DeployBootstrapComponentsWithDependencies() {
		super();
	}

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			IContext defaultContext = ContextFactory.acquireContext(new HashMap());
			defaultContext.setTraits(Traits.ALL_TRAITS); // give global install rights to this code block
			IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IInstallPolicy installPolicy = (IInstallPolicy) bizPolicyManager.getComponent("install");
			// The raw property string is handed over unparsed, and may be null if the property is
			// absent; splitting or interpreting it is left to the install policy.
			String components =(String) data.getProperties().get("components");
			installPolicy.installBootstrapComponentsWithDependencies(defaultContext,components);
		}// try
		catch (PortalException pe) {
			throw new InitializationException(pe, 1);
		}
	}// init

	@Override
	public void shutdown() {}
}
