package com.talrero.caf.common;

import com.talrero.portal.system.PortalSystem;

/**
 * Server facts shared by the web tier and the command line tools.
 */
public class ServerCommon {

    /**
     * Values of the MWS_STATE response header sent while the server is not serving pages.
     */
    public enum MWS_STATE {
        /**
         * Sent while the server is starting up or is in maintenance, instead of serving pages.
         */
        BOOTSTRAP, MAINTENANCE
    }

    /**
     * The answer is read from PortalSystem on every call and never cached here.
     */
    public static boolean isLibraryMode() {
        return PortalSystem.isLibraryMode();
    }

    public static boolean isTELibrary() {
        return PortalSystem.isTELibrary();
    }
}
