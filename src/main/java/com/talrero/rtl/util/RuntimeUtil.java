/*
 * Decides once, when the class loads, whether the process runs inside an OSGi runtime by checking
 * two system properties, then serves the cached flag from a static getter; properties set after
 * loading are not seen.
 */
package com.talrero.rtl.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimeUtil {

    private static Logger logger = LoggerFactory.getLogger(RuntimeUtil.class);
    /**
     * Stays false when neither property is set.
     */
    private static boolean isOsgi = false;

    static {

        // Library mode wins over the MWS config directory when deciding the runtime.
        if (System.getProperty("com.talrero.library.mode") != null) {

            logger.debug("Running in library mode so not in osgi runtime"); 
            isOsgi = false;

        }
        else if (System.getProperty("com.zallador.mws.configDir") != null) {
            // Only the property's presence counts, so any value sets the flag.
            isOsgi = true;
            logger.debug("MWS is running inside an osgi runtime");
        }
        else {
            logger.debug("MWS is NOT running inside an osgi runtime");
        }
    }

    public static boolean isInOsgiRuntime() {
        return isOsgi;
    }
}
