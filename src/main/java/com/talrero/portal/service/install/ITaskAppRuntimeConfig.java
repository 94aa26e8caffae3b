package com.talrero.portal.service.install;

import com.talrero.portal.PortalException;

/**
 * Lets a task application register or remove the runtime configuration data component for a web
 * application, identified by its name.
 */
public interface ITaskAppRuntimeConfig {
	void registerRuntimeConfigComponentTE(String webAppName) throws PortalException; // register runtime data com comp
	void unregisterRuntimeConfigComponentTE(String webAppName) throws PortalException; // remove runtime data com comp
}
