package com.talrero.rtl.util;

import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/**
 * Flushes the property descriptor cache when a bundle is stopped.
 *
 */
class ObjectUtilBundleListener implements BundleListener {
	
	ObjectUtilBundleListener() {

	}

	@Override
	public void bundleChanged(BundleEvent ev) {
		// Only STOPPED events flush the cache, so descriptors for classes of a stopped bundle are
		// not kept.
		switch (ev.getType()) {
		case BundleEvent.STOPPED:
			ObjectUtil.flushPropertyDescriptorCache();
			break;
		}
	}


}
