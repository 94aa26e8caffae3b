package com.talrero.caf.faces.servlet;

import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Multipart (file upload) request detection.
 */
public class MultipartUtils
{
    /**
     * Whether the request carries a multipart body; for HTTP requests only POST and PUT can.
     */
    public static boolean isMultiPart(ServletRequest request)
    {
        if (request == null)
            return false;
        // Non-HTTP requests skip the method check and are judged by content type alone.
        if (request instanceof HttpServletRequest)
        {
            String method = ((HttpServletRequest)request).getMethod();
            if (!"POST".equalsIgnoreCase(method) && !"PUT".equalsIgnoreCase(method))
                return false;
        }
        String contentType = request.getContentType();
        // Locale.ROOT keeps the lower-casing independent of the default locale. Only the prefix is
        // checked, so "multipart/form-data; boundary=x" matches.
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/");
    }
}
