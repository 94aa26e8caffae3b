/*
 * Opens an OSGi bundle tracker that hands bundles to a RegisterComponentsBundleTrackerCustomizer
 * bound to the given provider. trackBundles must run before close has anything to close.
 */
package com.talrero.portal.system.impl;

import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.BundleTracker;
import org.osgi.util.tracker.BundleTrackerCustomizer;

/**
 * Tracks bundles for the registration of legacy components.
 */
public class BaseProviderBundleTracker {

    private BundleTracker<List<RegisterComponentsBundleTrackerCustomizer.RegisteredInfo>> legacyComponentsBundleTracker = null;

    private BaseProvider provider;

    BaseProviderBundleTracker(BaseProvider provider) {
        this.provider = provider;
    }

    public void trackBundles() {
        // Bit mask of bundle states: a bundle is passed to the customizer while it is active or
        // stopping, and it is removed once it leaves both states.
        int trackStates = Bundle.ACTIVE | Bundle.STOPPING;
        BundleTrackerCustomizer<List<RegisterComponentsBundleTrackerCustomizer.RegisteredInfo>> bundleTrackerCustomizer = new RegisterComponentsBundleTrackerCustomizer(provider);
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        legacyComponentsBundleTracker = new BundleTracker<>(bundleContext, trackStates, bundleTrackerCustomizer);
        legacyComponentsBundleTracker.open();
    }


    public void close() {
        // The null check lets close run before trackBundles, or run twice, without failing.
        if (legacyComponentsBundleTracker != null) {
            legacyComponentsBundleTracker.close();
            legacyComponentsBundleTracker = null;
        }
        provider = null;
    }

}
