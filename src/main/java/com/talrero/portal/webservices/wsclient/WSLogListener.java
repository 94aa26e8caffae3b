/*
 * Forwards WSClient log events to SLF4J, picking the level from the start of the category string;
 * the second overload also passes a throwable.
 */
package com.talrero.portal.webservices.wsclient;

import com.talrero.caf.wsclient.logging.ILogListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WSLogListener implements ILogListener {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public WSLogListener() {
        super();
    }

	public void onLogEvent(String category, String module, String logMessage) {
		// A null category is logged as an error rather than failing on startsWith.
		if (category==null)
			category = "ERROR"; 
		
        // Prefix match: "INFO_X" logs at info, while "WARN" or "FATAL" fall through to warn.
        if (category.startsWith("DEBUG")) {
        	logger.debug(module + ": " + logMessage);
        } else if (category.startsWith("INFO")) {
        	logger.info(module + ": " + logMessage);
        } else if (category.startsWith("ERROR")) {
        	logger.error(module + ": " + logMessage);
        } else {
        	logger.warn(module + ": " + logMessage);
        }
	}

	public void onLogEvent(String category, String module, String logMessage, Throwable t) {
		if (category==null)
			category = "ERROR"; 
		
        if (category.startsWith("DEBUG")) {
        	logger.debug(module + ": " + logMessage, t);
        } else if (category.startsWith("INFO")) {
        	logger.info(module + ": " + logMessage, t);
        } else if (category.startsWith("ERROR")) {
        	logger.error(module + ": " + logMessage, t);
        } else {
        	logger.warn(module + ": " + logMessage, t);
        }
	}
}
