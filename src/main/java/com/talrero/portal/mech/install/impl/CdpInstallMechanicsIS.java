/*
 * Install mechanics that take a component location as already real, returning it unchanged, and
 * skip adding components to a deploy folder.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.portal.PortalException;

import java.io.IOException;

public class CdpInstallMechanicsIS extends CdpInstallMechanics
{
    protected String getComponentLocationToRealLocation(String componentLocation) throws IOException
    {
        return componentLocation;
    }

    protected void addComponentToDeployFolder(String componentLocation, String realPath) throws PortalException
    {
        // ignore        
    }
}
