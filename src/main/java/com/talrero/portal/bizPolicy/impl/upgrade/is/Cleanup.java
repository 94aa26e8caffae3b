/*
 * Turns on library upgrade mode during initialization by setting a JVM-wide system property. It
 * does so only when the init-mode system property reads as true, or when the build reports a fresh
 * install or a cluster-node initialization. Shutdown does nothing.
 */
package com.talrero.portal.bizPolicy.impl.upgrade.is;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.impl.BuildVersion;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cleanup implements IInitializable {

    @SuppressWarnings("hiding")
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void init(IComponentData componentData, String phaseName) throws InitializationException {
        // A missing property falls back to the supplied default of false.
        boolean isInitMode = StringTools.parseBooleanDef(System.getProperty("com.talrero.init.mode"), false);
        boolean justInitialized = BuildVersion.isJustInitialized() || BuildVersion.isClusterNodeInitialization();

        if (isInitMode || justInitialized) {
            logger.info("Cleaning up ..");

            // Turn on library upgrade mode
            System.setProperty("com.talrero.library.mode.upgarde", "true");
        }
    }

    @Override
    public void shutdown() {
        // Nothing to shutdown
    }

}
