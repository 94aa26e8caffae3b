/*
 * Supplies a global CAF application configuration and per-application configurations keyed by a
 * GUID string. It also persists an updated configuration for a GUID, which can fail with
 * PortalException.
 */
package com.talrero.portal.framework.web;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IThingComponentProvider;
import com.talrero.portal.webapp.config.ICafAppConfig;

public interface IWebAppRuntimeConfigManager extends IThingComponentProvider {
    public ICafAppConfig getCafAppGlobalConfig();
    public ICafAppConfig getCafAppConfig(String guid);
    public void persistCafAppConfig(String guid, ICafAppConfig config) throws PortalException;
}
