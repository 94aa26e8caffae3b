/*
 * Re-encodes the path and query of a URL string while keeping its scheme, host, port and fragment.
 * Each path segment and each query name or value is decoded first and then encoded with the shared
 * URLEncoder, so input that is already encoded is not encoded twice. Server-relative input is
 * parsed with a placeholder host and returned without any scheme or host, and mailto: input is
 * rebuilt as the protocol followed by the encoded address.
 */
package com.talrero.rtl.util;

import com.talrero.rtl.encode.URLEncoder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class UrlEncoded {
    // ----------------------------------------------------------------
    // Static Object Operations
    // ----------------------------------------------------------------
    /**
     * @param url - a string that is an absolute URL, a server-relative path starting with '/',
     *        or a mailto: address. Already encoded path segments and query parts are decoded
     *        before being encoded again.
     * @return The url that you passed with the path and query parms suitably encoded.
     */
    public static final String encodeURL(String url) throws java.net.MalformedURLException {
        boolean needAppendServer = true;
        if (url.startsWith("/")) {
            url = "http://server" + url;
            needAppendServer = false;
        }
        URL u = new URL(url);
        String urlPath = u.getPath();
        String urlQuery = u.getQuery();
        // encode path & query parms
        if (com.talrero.caf.common.StringTools.notEmpty(urlPath)) {
            urlPath = encodePath(urlPath);
        }
        if (com.talrero.caf.common.StringTools.notEmpty(urlQuery)) {
            urlQuery = "?" + encodeQuery(urlQuery);
        }
        // assemble encoded url
        StringBuffer b = new StringBuffer();
        // For mailto: the address is the URL path; encodePath prefixes it with '/', which
        // substring(1) removes again. Query and fragment are not included in this branch.
        if (url.startsWith("mailto:")) {
            b.append(u.getProtocol()).append(":");
            if (urlPath != null && urlPath.length() > 1) {
                b.append(urlPath.substring(1, urlPath.length()));
            }
            return b.toString();
        }
        if (needAppendServer) {
            b.append(u.getProtocol()).append("://").append(u.getHost());
            // getPort() returns -1 when the URL names no port, so only an explicit port is
            // written.
            if (u.getPort() > 0) {
                b.append(":").append(u.getPort());
            }
        }
        if (com.talrero.caf.common.StringTools.notEmpty(urlPath)) {
            b.append(urlPath);
        }
        if (com.talrero.caf.common.StringTools.notEmpty(urlQuery)) {
            b.append(urlQuery);
        }
        // The fragment is appended as parsed, without encoding.
        if (com.talrero.caf.common.StringTools.notEmpty(u.getRef())) {
            b.append("#").append(u.getRef());
        }
        return b.toString();
    }

    static String encodePath(String path) {
        StringBuffer result = new StringBuffer();
        // Every token is written with a leading '/', so a non-empty token list always yields a
        // path starting with '/'; with no tokens the input path is returned unchanged.
        List<String> tokens = com.talrero.caf.common.StringTools.getListFromDelimitedString(path, "/");
        if (tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                String token = tokens.get(i);
                // decode in case it is already encoded
                String decodedToken = URLEncoder.encoder().decode(token);
                result.append("/").append(URLEncoder.encoder().encode(decodedToken));
            }
            return result.toString();
        }
        return path;
    }

    static String encodeQuery(String query) {
        StringBuffer result = new StringBuffer();
        int mark = -1;
        // mark holds the index of the last '&' or '=' (-1 before the first), and encoded records
        // whether the current piece contained '%' or '+', in which case that piece is decoded
        // before it is encoded.
        boolean encoded = false;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            switch (c) {
                case '%':
                    encoded = true;
                    break;
                case '+':
                    encoded = true;
                    break;
                case '&':
                    // fall through...
                case '=':
                    // Example: for "a=x%20y&b=2", the '=' at index 1 encodes "a"; the '&' at index
                    // 7 decodes "x%20y" (offset 2, length 5) and re-encodes it; the delimiters
                    // themselves are copied through.
                    String value = encoded ? decodeString(query, mark + 1, i - mark - 1)
                            : query.substring(mark + 1, i);
                    value = encodeString(value);
                    mark = i;
                    encoded = false;
                    result.append(value).append(c);
                    break;
            }
        }
        // The text after the last delimiter, "2" in the example, is handled here; a query with no
        // '&' or '=' is encoded as a whole.
        String value = encoded ? decodeString(query, mark + 1, query.length() - mark - 1) : query.substring(mark + 1);
        value = encodeString(value);
        result.append(value);
        return result.toString();
    }

    static String decodeString(String encoded, int offset, int length) {
        // length counts characters from offset, so the substring ends at offset + length.
        return URLEncoder.encoder().decode(encoded.substring(offset, offset + length));
    }

    static String encodeString(String string) {
        return URLEncoder.encoder().encode(string);
    }
}
