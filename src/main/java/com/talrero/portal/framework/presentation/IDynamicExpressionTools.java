/*
 * Declares expression helpers: evaluating an expression against a scope object, URI, portal
 * context and request, sorting a list on a named key, reading a property and applying a regular
 * expression, with failures reported as PortalException.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IURI;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IDynamicExpressionTools {

    /**
     * Unlike the overload below, writes the result to the writer instead of returning it, which is
     * why it can also throw IOException.
     */
    public abstract void evaluate(String exp, Writer writer, Object scope,
	    IURI uri, IContext portalContext, HttpServletRequest request)
	    throws PortalException, IOException;

    public abstract Object evaluate(String exp, Object scope, IURI uri,
	    IContext portalContext, HttpServletRequest request)
	    throws PortalException;

    public abstract void sort(List<?> objects, String sortOn,
	    IContext portalContext) throws PortalException;

    public abstract Object getProperty(Object object, String propertyName)
	    throws PortalException;

    public abstract String executeRegexp(String regexp, String input)
	    throws PortalException;
}
