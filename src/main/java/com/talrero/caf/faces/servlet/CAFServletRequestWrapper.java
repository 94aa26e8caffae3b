package com.talrero.caf.faces.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Exposes a request to expressions as a bean: besides the request methods it offers the headers,
 * parameters and cookies as maps (#{request.headerMap['User-Agent']}).
 */
public class CAFServletRequestWrapper extends HttpServletRequestWrapper
{
    public CAFServletRequestWrapper(HttpServletRequest request)
    {
        super(request);
    }

    /**
     * Header name to first value; names are matched without regard to case.
     */
    public Map<String, String> getHeaderMap()
    {
        // Case-insensitive keys let #{request.headerMap['user-agent']} find "User-Agent". If the
        // container lists one name in two spellings, both land on the same key.
        Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        // The servlet API lets getHeaderNames return null when the container withholds headers;
        // the map is then empty.
        for (Enumeration<String> e = getHeaderNames(); e != null && e.hasMoreElements();)
        {
            String name = e.nextElement();
            map.put(name, getHeader(name));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Parameter name to first value.
     */
    public Map<String, String> getParamMap()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String[]> e : getParameterMap().entrySet())
        {
            String[] values = e.getValue();
            // A name with no values maps to null, not to an empty string.
            map.put(e.getKey(), values != null && values.length > 0 ? values[0] : null);
        }
        return Collections.unmodifiableMap(map);
    }

    public Map<String, String> getCookieMap()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // getCookies returns null when the request carries no cookies.
        Cookie[] cookies = getCookies();
        if (cookies != null)
        {
            for (Cookie c : cookies)
                map.putIfAbsent(c.getName(), c.getValue());
        }
        return Collections.unmodifiableMap(map);
    }
}
