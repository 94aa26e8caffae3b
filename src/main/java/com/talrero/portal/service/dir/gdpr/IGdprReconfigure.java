/*
 * Callback with a single no-argument method, passed to IGdprConfigService.setObserver.
 */
package com.talrero.portal.service.dir.gdpr;

public interface IGdprReconfigure {

    void reconfigure();
}
