/*
 * Serves the current privacy config, replaces it through updateConfig, and holds a reconfigure
 * observer and a listener that can be switched on and off.
 */
package com.talrero.portal.service.dir.gdpr;

import com.talrero.portal.system.IComponentProvider;

public interface IGdprConfigService extends IComponentProvider {

    IGdprConfig getConfig();

    void updateConfig(final IGdprConfig newConfig) throws Exception;

    boolean isPrivacyEnabled();

    void activateListener();

    void deactivateListener();

    void setObserver(IGdprReconfigure observer);
}
