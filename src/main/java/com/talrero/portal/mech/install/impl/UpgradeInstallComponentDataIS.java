/*
 * A variant of upgrade component data whose location-to-real-location mapping returns the
 * component location unchanged.
 */
package com.talrero.portal.mech.install.impl;

import java.io.IOException;

public class UpgradeInstallComponentDataIS extends UpgradeInstallComponentData
{



    /** {@inheritDoc} */
    protected String getComponentLocationToRealLocation(String componentLocation) throws IOException
    {
        return componentLocation;
    }

}
