/*
 * Declares a component that renders part of a page into a given Writer. It receives the request,
 * response, context, URI and parameter map in a single call.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;

import java.io.Writer;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface ISubRenderer extends IComponent
{
  public abstract void subrender(HttpServletRequest request, HttpServletResponse response, Writer writer, IContext context, IURI uri, Map<String, Object> params)
    throws PortalException;
}
