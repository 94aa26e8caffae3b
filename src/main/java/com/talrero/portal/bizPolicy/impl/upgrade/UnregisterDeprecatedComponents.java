/*
 * Unregisters, when initialized, each component named in the "components" property from the
 * component provider named by "componentType". init parses the name list and hands each name to
 * unregisterComponent in list order. A provider that cannot be found, or a component that is not
 * registered with it, is skipped. A provider failure ends the whole step as an
 * InitializationException.
 */
package com.talrero.portal.bizPolicy.impl.upgrade;

import com.talrero.caf.common.ListTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrade step that unregisters components that are no longer shipped. The "componentType"
 * property names the component provider, "components" lists the component names.
 */
public class UnregisterDeprecatedComponents implements IInitializable {
	private Logger logger = LoggerFactory.getLogger(UnregisterDeprecatedComponents.class);

	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		try {
			String componentType = (String) data.getProperties().get("componentType");
			List<String> components = ListTools.stringToList((String) data.getProperties().get("components"));
			for (String componentName : components) {
				unregisterComponent(componentType, componentName);
			}
		} catch (PortalException e) {
			// The first PortalException stops the loop, so names after the failing one are not
			// unregistered; the cause is wrapped with the code 1 used by this step.
			throw new InitializationException(e, 1);
		}
	}

	/**
	 * Unregisters the named component from the provider of the type, if it is registered.
	 */
	protected void unregisterComponent(String componentType, String componentName) throws PortalException {
		IComponentProvider provider = PortalSystem.getComponentProvider(componentType);
		// A missing provider is not an error: it is logged at info level and the name is skipped,
		// so the step still completes for the remaining names.
		if (provider == null) {
			logger.info("No component provider " + componentType + " to unregister " + componentName + " from");
			return;
		}
		IComponent component = provider.getComponent(componentName);
		// Unknown names are skipped without a log entry, and so is a component without component
		// data, because the provider unregisters by that data.
		if (component != null && component.getComponentData() != null) {
			logger.info("Unregistering " + componentType + ": " + componentName);
			provider.unregisterComponent(component.getComponentData(), true);
		}
	}

	@Override
	public void shutdown() {
		logger.debug("Unregister step shut down");
	}
}
