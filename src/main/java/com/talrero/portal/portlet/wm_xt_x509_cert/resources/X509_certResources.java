package com.talrero.portal.portlet.wm_xt_x509_cert.resources;

import java.util.ListResourceBundle;

/**
 * Class declares retrieval of resource bundle.
 */
public class X509_certResources extends ListResourceBundle {

    /**
     * Constructor.
     */
    public X509_certResources() {
    }

    /**
     * Method retrieves resource contents for portlet.
     *
     * @return Object[][] containing resource properties.
     */
    @Override
    protected Object[][] getContents() {
        // Empty on purpose: this portlet defines no runtime strings, so every lookup falls through
        // to the bundle's parent or fails as a missing key.
        return new Object[][] {
        };
    }
}
