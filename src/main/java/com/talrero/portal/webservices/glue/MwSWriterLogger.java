package com.talrero.portal.webservices.glue;

import electric.util.log.Logger;

import java.util.Date;

import org.slf4j.LoggerFactory;

/**
 * Routes the SOAP library's log events to the "webservice" logger on SLF4J, so their output
 * follows the host logging setup.
 */
public class MwSWriterLogger extends Logger  {
	private org.slf4j.Logger logger;

	public MwSWriterLogger() {
		logger = LoggerFactory.getLogger ("webservice");
	}

	/**************************************************************************
	 * log event
	 * 
	 * @param category logging category eg. "EXCEPTION", "WARNING", "INFO"
	 * @param event event information, in the form of Object or Exception.
	 * @param date date and time of the event
	 **************************************************************************/
		public void event( String category, Object event, Date date )
		{
			// When the library side disables this logger, nothing is forwarded, whatever SLF4J
			// level is set.
			if(isEnabled() == false){
				return;
			}
			
			
			// Exception, error and warning events all go out at WARN; every other category is
			// logged only at DEBUG.
			if ("EXCEPTION".equals(category) || "ERROR".equals(category) || "WARNING".equals(category)) {
				logger.warn(event.toString());
			} else {
				// The check avoids calling toString on the event when DEBUG output would be
				// dropped anyway.
				if (logger.isDebugEnabled()) {
					logger.debug(event.toString());	
				}
			}

		}
}
