package com.talrero.rtl.util.xml;

import org.slf4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Default error handler for parsing XML files
 */
public class DCErrorHandler implements ErrorHandler {
	/**
	 * The logger is used by every callback without a null check, so it must not be null.
	 */
	public DCErrorHandler(Logger flogger) {
		logger = flogger;
	}

	protected void finalize() throws Throwable {
		logger = null;
		super.finalize();
	}

	/***************************************************************************
	 * Parser error
	 * 
	 * @param exception
	 *            SAXParseException: thrown by the parser
	 */
	public void error(SAXParseException exception) {
		// Errors and warnings are only logged, never rethrown, so parsing goes on; whether a fatal
		// error still stops depends on the parser.
		logger.warn(exception.getMessage(), exception);
	}

	/***************************************************************************
	 * Fatal parser error
	 * 
	 * @param exception
	 *            SAXParseException: thrown by the parser
	 */
	public void fatalError(SAXParseException exception) {
		logger.error(exception.getMessage(), exception);
	}

	/***************************************************************************
	 * Parser warning
	 * 
	 * @param exception
	 *            SAXParseException: thrown by the parser
	 */
	public void warning(SAXParseException exception) {
		logger.warn(exception.getMessage(), exception);
	}

	private Logger logger = null;
}
