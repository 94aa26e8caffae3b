package com.talrero.rtl.util.runtime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This RuntimeUtil class provides useful runtime info.
 */
public class RuntimeUtil {
	private static Logger logger = LoggerFactory.getLogger(RuntimeUtil.class);

	private static boolean isOsgi = false;

	static {
		// The library-mode property is checked first, so it wins even when the config directory
		// property is also set.
		if (System.getProperty("com.talrero.library.mode") != null) {
			logger.debug("Running in library mode so not in osgi runtime");
			isOsgi = false;
		} else if (System.getProperty("com.zallador.mws.configDir") != null) {
			isOsgi = true;
			logger.debug("MWS is running inside an osgi runtime");
		} else {
			logger.debug("MWS is NOT running inside an osgi runtime");
		}
	}

	/**
	 * This method returns if the Application is running within an OSGi runtime
	 * 
	 * @return boolean
	 */
	public static boolean isInOsgiRuntime() {
		// The value is fixed once when the class loads, so properties set later have no effect.
		return isOsgi;
	}
}
