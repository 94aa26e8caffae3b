/*
 * Answers whether a license feature, named by a string key, is enabled, and lets callers refresh
 * that answer for the same key.
 */
package com.talrero.portal.service.license;

import com.talrero.portal.PortalException;

public interface ILicenseService
{
    boolean isFeatureEnabled(String key)
    				throws PortalException;
    
    void refreshFeatureEnabled(String key)
                    throws PortalException;
}
