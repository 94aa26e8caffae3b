package com.talrero.caf.script.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves style sheets from the web application (the path after the servlet mapping). The
 * current version (see {@link #getVersion()}) is the ETag; a request naming the current version
 * in its "v" parameter may be cached by the client for a year, others must revalidate.
 */
public class CssServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    public static final String VERSION_PARAM = "v";
    /**
     * 365 * 24 * 60 * 60 = 31,536,000 seconds.
     */
    private static final long YEAR_SECONDS = 365L * 24 * 60 * 60;

    /** key of this servlet's content in the {@link ScriptServletCache} */
    protected String m_versionKey;

    /**
     * The version of the content served.
     */
    protected String getVersion()
    {
        // A key never touched gets its version now, so the first request fixes the version until
        // the next touch.
        String version = ScriptServletCache.getVersion(m_versionKey);
        if (version == null)
        {
            // With a null key touch does nothing and the version stays null.
            ScriptServletCache.touch(m_versionKey);
            version = ScriptServletCache.getVersion(m_versionKey);
        }
        return version;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String path = request.getPathInfo();
        // Only paths ending in .css and free of ".." are looked up; anything else, like a missing
        // resource, is a 404.
        if (path == null || path.isEmpty() || path.contains("..") || !path.endsWith(".css"))
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String version = getVersion();
        // The ETag is the version in quotes; with no version no ETag is sent and every request
        // gets the content.
        String etag = version != null ? "\"" + version + "\"" : null;
        // The header must equal the tag exactly, so a list of several tags or a weak tag does not
        // match.
        if (etag != null && etag.equals(request.getHeader("If-None-Match")))
        {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return;
        }
        try (InputStream in = getServletContext().getResourceAsStream(path))
        {
            if (in == null)
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            response.setContentType("text/css;charset=UTF-8");
            if (etag != null)
                response.setHeader("ETag", etag);
            // Only a URL naming the current version is cached for a year; an old or absent "v"
            // must revalidate, so a touch is seen at once.
            if (version != null && version.equals(request.getParameter(VERSION_PARAM)))
                response.setHeader("Cache-Control", "public, max-age=" + YEAR_SECONDS);
            else
                response.setHeader("Cache-Control", "no-cache");
            OutputStream out = response.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }
}
