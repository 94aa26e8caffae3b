/*
 * Exposes the static DynamicExpressionTools operations as the IDynamicExpressionTools service;
 * each method forwards its arguments unchanged and the class holds no state.
 */
package com.talrero.rtl.util;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IDynamicExpressionTools;
import com.talrero.portal.system.IURI;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * Registered as a declarative services component under the IDynamicExpressionTools interface with
 * a name property, and activated immediately rather than on first use.
 */
@Component(service=IDynamicExpressionTools.class,property={"name:String=DynamicExpressionToolsService"},immediate=true)
public class DynamicExpressionToolsService
	implements IDynamicExpressionTools
{
	public void evaluate(String expr, Writer wtr, Object target,
        IURI resourceUri, IContext context, HttpServletRequest request)
        throws PortalException, IOException
    {
        DynamicExpressionTools.evaluate(expr, wtr, target, resourceUri, context, request);
    }

    public Object evaluate(String expr, Object target, IURI resourceUri, IContext context,
        HttpServletRequest request)
        throws PortalException
    {
        return DynamicExpressionTools.evaluate(expr, target, resourceUri, context, request);
    }

    public void sort(List<?> elements, String key, IContext ctx)
        throws PortalException
    {
        DynamicExpressionTools.sort(elements, key, ctx);
    }

    // Gives callers the same type-based single property lookup that evaluate uses, without any
    // template parsing.
    public Object getProperty(Object target, String property)
        throws PortalException
    {
        return DynamicExpressionTools.getProperty(target, property);
    }

    public String executeRegexp(String expr, String value)
        throws PortalException
    {
        return DynamicExpressionTools.executeRegexp(expr, value);
    }
}
