/*
 * Checks that a fresh LicenseSystem reports the PORTAL feature as disabled, both before and after
 * refreshFeatureEnabled is called.
 */
package com.talrero.portal.service.license.impl;

import static org.junit.Assert.*;

import com.talrero.portal.service.license.ILicenseService;

import org.junit.Test;

/** Without a licence the portal feature check refuses. */
public class LicenseSystemTest
{
    @Test
    public void portalFeatureIsNotEnabledWithoutLicence() throws Exception
    {
        ILicenseService service = new LicenseSystem().getLicenseService();
        assertFalse(service.isFeatureEnabled("PORTAL"));
        service.refreshFeatureEnabled("PORTAL");
        assertFalse(service.isFeatureEnabled("PORTAL"));
    }
}
