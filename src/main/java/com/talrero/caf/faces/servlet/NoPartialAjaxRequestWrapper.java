/*
 * Every header and parameter accessor tests the name against one of two predicates and answers as
 * if hidden names were absent. Header names are matched without regard to case, while parameter
 * names use an exact, case-sensitive prefix. getParameterNames is built on getParameterMap, so
 * both give the same filtered names in the wrapped map's order.
 */
package com.talrero.caf.faces.servlet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Hides the marks of a JSF partial (ajax) request - the "Faces-Request: partial/ajax" header and
 * the javax.faces.partial.* parameters - so that the wrapped request is processed as a full
 * request.
 */
public class NoPartialAjaxRequestWrapper extends HttpServletRequestWrapper
{
    public static final String FACES_REQUEST_HEADER = "Faces-Request";
    public static final String PARTIAL_PARAM_PREFIX = "javax.faces.partial.";

    public NoPartialAjaxRequestWrapper(HttpServletRequest request)
    {
        super(request);
    }

    private static boolean hiddenHeader(String name)
    {
        // Case-insensitive, so faces-request and FACES-REQUEST are hidden as well.
        return FACES_REQUEST_HEADER.equalsIgnoreCase(name);
    }

    private static boolean hiddenParameter(String name)
    {
        // Null names are never hidden, and the prefix test is case-sensitive:
        // javax.faces.partial.execute is hidden while javax.faces.source stays visible.
        return name != null && name.startsWith(PARTIAL_PARAM_PREFIX);
    }

    @Override
    public String getHeader(String name)
    {
        // Null is the same answer the request gives for a header it lacks.
        return hiddenHeader(name) ? null : super.getHeader(name);
    }

    @Override
    public Enumeration<String> getHeaders(String name)
    {
        return hiddenHeader(name) ? Collections.<String>emptyEnumeration() : super.getHeaders(name);
    }

    @Override
    public Enumeration<String> getHeaderNames()
    {
        // Copies the visible names into a list, so the returned enumeration no longer reads the
        // wrapped one; a null enumeration from the wrapped request gives an empty one.
        List<String> names = new ArrayList<String>();
        for (Enumeration<String> e = super.getHeaderNames(); e != null && e.hasMoreElements();)
        {
            String name = e.nextElement();
            if (!hiddenHeader(name))
                names.add(name);
        }
        return Collections.enumeration(names);
    }

    @Override
    public String getParameter(String name)
    {
        return hiddenParameter(name) ? null : super.getParameter(name);
    }

    @Override
    public String[] getParameterValues(String name)
    {
        return hiddenParameter(name) ? null : super.getParameterValues(name);
    }

    @Override
    public Enumeration<String> getParameterNames()
    {
        return Collections.enumeration(getParameterMap().keySet());
    }

    @Override
    public Map<String, String[]> getParameterMap()
    {
        // A new filtered map is built on each call; the value arrays are those of the wrapped map,
        // not copies.
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> e : super.getParameterMap().entrySet())
        {
            if (!hiddenParameter(e.getKey()))
                map.put(e.getKey(), e.getValue());
        }
        // Read-only, so callers cannot add or remove names in the filtered view.
        return Collections.unmodifiableMap(map);
    }
}
