/*
 * Jetty error handler that logs the request URI at info level for 404 responses, then renders the
 * standard error page for every status code.
 */
package com.talrero.portal.webapp.jetty7;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.handler.ErrorHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MwsErrorHandler extends ErrorHandler 
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	public final int RESOURCE_NOT_FOUND = 404;
	/**
	 * {0} receives the request URI; "/a/b" gives "Resource not found :/a/b".
	 */
	String msg = "Resource not found :{0}";
	
	public MwsErrorHandler()
	{
		logger.info("MwsErrorHandler initialized");
	}
	
	@Override
	protected void handleErrorPage(HttpServletRequest request,
	        Writer writer,
	        int code,
	        String message)
		    throws IOException	{
		if (RESOURCE_NOT_FOUND == code) {
			String msgStr = MessageFormat.format(msg, request.getRequestURI());
			logger.info(msgStr);
		}
		// Every code, 404 included, still gets the default error page.
		super.handleErrorPage(request, writer, code, message);
	}
}
