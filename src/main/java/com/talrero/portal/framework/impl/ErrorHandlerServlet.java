/*
 * Renders the error page for a failed request from the standard servlet error attributes: status,
 * message, exception, servlet name and request URI. If nothing is committed yet, it clears the
 * buffer and sets status, content type and UTF-8 before the writer is first obtained. It then
 * writes either a hand-built JSON object or an HTML page framed by renderDefaultHead and
 * renderDefaultFoot. Localized texts come from the global provider when the portal is ready, with
 * fixed English fallbacks otherwise, and stack traces are gated by showDetails.
 */
package com.talrero.portal.framework.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.Encoder;
import com.talrero.rtl.encode.HTMLEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * General error handler page.
 */
public class ErrorHandlerServlet extends HttpServlet {

	private static final long serialVersionUID = 1907342444348716956L;

	/**
	 * Matches a non-whitespace path that contains the fixed server directory pair in the pattern,
	 * with either slash style, up to its last separator; sanitizeMessage deletes such matches, so
	 * only the trailing file name of that path survives.
	 */
	static private final Pattern RE_FILE_PATH = Pattern.compile(
	        "\\S*[/\\\\]MWS[/\\\\]server[/\\\\]\\S*[/\\\\]");

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

	    // The attribute is absent when the servlet is reached without an error dispatch, and 500
	    // is reported then.
	    Integer statusCode = (Integer) req
				.getAttribute("javax.servlet.error.status_code");

		if (statusCode == null) {
			statusCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		}

		String msg = (String) req.getAttribute("javax.servlet.error.message");
		// A null or empty message is replaced by the localized status text, e.g. status 404 looks
		// up "http.status.404".
		if (msg == null || msg.length() < 1) {
			msg = statusToString(statusCode);
		}

        // To avoid turning every error into JSON, JSON is only returned when
        // the request's "Accept" header is exactly "application/json".
        boolean expectsJSON = "application/json".equals(req.getHeader("Accept"));

        // Content type and UTF-8 must be set before getWriter is first called below or in
        // renderDefaultHead, because a writer already obtained keeps its encoding. Once committed,
        // none of this happens and the body is appended to what was already sent, without an HTML
        // head.
        if (!resp.isCommitted())
        {
            // Drops partial output still buffered from the failed request so the error page is not
            // mixed into it.
            resp.resetBuffer();
            resp.setStatus(statusCode);
            resp.setContentType(expectsJSON ? "application/json" : "text/html");
            resp.setCharacterEncoding("UTF-8");
            if (!expectsJSON)
            {
                renderDefaultHead(req, resp, statusCode, msg);
            }
        }

		PrintWriter writer = resp.getWriter();

		String debugValue = System.getProperty("debug");
		// Debug mode requires the system property "debug" to be exactly "true".
		boolean isDebug = "true".equals(debugValue);

        IGlobalProvider gp = null;
        // The provider is looked up only once the portal is READY; otherwise gp stays null and
        // each use below falls back to fixed English text.
        if (PortalSystem.getState() == PortalSystem.READY_STATE)
        {
            gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        }

        Throwable e = (Throwable) req.getAttribute("javax.servlet.error.exception");

		String servletName = (String) req
				.getAttribute("javax.servlet.error.servlet_name");
		if (servletName == null) {
            if (gp == null)
            {
                servletName = "Unknown";
            }
            else
            {
                servletName = gp.getMessageInfo(
						Framework.class, "error.unknown", null)
                        .getLocalizedMessage(false);
            }
		}

		String requestUri = (String) req
				.getAttribute("javax.servlet.error.request_uri");
		if (requestUri == null) {
            if (gp == null)
            {
                requestUri = "Unknown";
            }
            else
            {
                requestUri = gp.getMessageInfo(
						Framework.class, "error.unknown", null)
                        .getLocalizedMessage(false);
            }
		}

        // Details need an exception that is not a PortalException marked as expected, so an
        // expected PortalException never gets a stack trace, even in debug mode.
        boolean showDetails = (e != null) && ((!(e instanceof PortalException))
                || (!((PortalException) e).isExpected()));

		if (showDetails && !isDebug)
		{
		    // details of unexpected errors are only shown in debug mode
		    showDetails = false;
		}

        if (expectsJSON)
        {
            writer.println("{");
            writer.println("  \"error\": {");
            writer.print("    \"message\": ");
            // The message is sanitized and passed through JSON.toString, which quotes and escapes
            // it, e.g. message "Boom" with status 500 becomes "Boom (500)"; a null result still
            // yields "(500)".
            String msgFinal = sanitizeMessage(msg);
            if (msgFinal != null)
            {
                writer.print(JSON.toString(String.format("%s (%d)", msgFinal, statusCode)));
            }
            else
            {
                writer.print(JSON.toString(String.format("(%d)", statusCode)));
            }
            writer.println(",");
            writer.print("    \"summary\": ");
            if (gp != null)
            {
                // The debug summary adds the servlet name to the request URI; the non-debug
                // summary shows only the URI.
                if (isDebug)
                {
                    writer.print(JSON.toString(gp.getMessageInfo(
                                    Framework.class,
                                    "error.msg.withDebug",
                                    new Object[] {requestUri,
                                    servletName}).getLocalizedMessage(
                                            false)));
                }
                else
                {
                    writer.print(JSON.toString(gp.getMessageInfo(
                                    Framework.class,
                                    "error.msg.noDebug",
                                    new Object[] {requestUri}).getLocalizedMessage(
                                            false)));
                }
            }
            else
            {
                writer.print(JSON.toString("The requested URL resulted in an error."));
            }
            writer.println(",");
            writer.print("    \"details\": ");
            if (showDetails)
            {
                // the stack trace is written as a single JSON string
                String stackTrace =  StringTools.getStackTrace(e);
                writer.print(JSON.toString(stackTrace));
            }
            else
            {
                // Without details the field is still present, as a JSON string holding one space,
                // so the object keeps the same keys.
                writer.print(" \" \" ");
            }
            writer.println("");
            writer.println("  }");
            writer.println("}");
        }
        else
        {
            writer.print("<h1>");
            String msgFinal = sanitizeMessage(msg);
            if (msgFinal != null)
            {
                // The message is sanitized and then HTML-encoded, the same treatment
                // renderDefaultHead gives the title.
                Encoder encoder = HTMLEncoder.encoder();
                msgFinal = encoder.encode(msgFinal);
                writer.print(msgFinal);
            }
            writer.print(" (");
            writer.print(statusCode);
            writer.println(")</h1>");
            if (gp != null) {
                writer.println("<p>");
                if (isDebug)
                {
                    // The URI and servlet name are HTML-encoded before they are inserted, because
                    // the localized message is printed as is.
                    writer.println(gp.getMessageInfo(
                            Framework.class,
                            "error.msg.withDebug",
                            new Object[] {HTMLEncoder.encoder().encode(requestUri),
                            HTMLEncoder.encoder().encode(servletName)}).getLocalizedMessage(
                                    false));
                }
                else
                {
                    writer.println(gp.getMessageInfo(
                            Framework.class,
                            "error.msg.noDebug",
                            new Object[] {HTMLEncoder.encoder().encode(requestUri)}).getLocalizedMessage(
                                    false));
                }
                writer.println("</p>");
                if (showDetails)
                {
                    writer.println("<h3>");
                    writer.print(gp.getMessageInfo(
                            Framework.class, "error.exception", null)
                            .getLocalizedMessage(false));
                    writer.println("</h3>");
                    writer.println("<pre>");
                    writer.flush();
                    // The stack trace is HTML-encoded inside the pre block.
                    writer.print(HTMLEncoder.encoder().encode(StringTools.getStackTrace(e)));
                    writer.flush();
                    writer.println("</pre>");
                }
            } else {
                // If there is no global provider then just skip the message
                writer.println("<p>");
                writer.print("The requested URL resulted in an error.");
                writer.println("</p>");
            }
            // The footer is written even when the head was skipped because the response was
            // already committed.
            renderDefaultFoot(req, resp);
        }
	}

	/**
	 * Error dispatches keep the failed request's method, so POST renders the same page as GET.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	/**
	 * Opens html, head and body. The title is the status followed by the sanitized, HTML-encoded
	 * message when one is given, e.g. "500 Boom". The body is left open for renderDefaultFoot to
	 * close.
	 */
	protected void renderDefaultHead(HttpServletRequest request, HttpServletResponse response, Integer statusCode, String msg) throws IOException
	{
	    PrintWriter writer = response.getWriter();
	    writer.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
	    writer.println("<html>");
	    writer.println("<head>");
        writer.print("<title>");
        writer.print(statusCode);
        if (msg != null)
        {
            writer.print(" ");
            String msgFinal = sanitizeMessage(msg);
            if (msgFinal != null)
            {
                Encoder encoder = HTMLEncoder.encoder();
                msgFinal = encoder.encode(msgFinal);
                writer.print(msgFinal);
            }
        }
        writer.println("</title>");
	    writer.println("</head>");
	    writer.println("<body>");
	}

	protected void renderDefaultFoot(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
	    PrintWriter writer = response.getWriter();
	    writer.println("</body>");
	    writer.println("</html>");
	}

	/**
	 * Null is returned unchanged; otherwise every RE_FILE_PATH match is removed.
	 */
	protected String sanitizeMessage(String msg) {
	    if (msg != null) {
	        msg = RE_FILE_PATH.matcher(msg).replaceAll("");
	    }
	    return msg;
	}

	/**
	 * Unlike doGet, this does not check the portal state; with no provider the bare number is
	 * returned, e.g. "404".
	 */
	static protected String statusToString(int statusCode) {
        // The resource bundle keys follow the format "http.status.<STATUS CODE>"
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
        if (gp == null) {
            return String.valueOf(statusCode);
        }

        String messageKey = String.format("http.status.%d", statusCode);
        return gp.getMessageInfo(Framework.class, messageKey, null).getLocalizedMessage(false);
    }
}
