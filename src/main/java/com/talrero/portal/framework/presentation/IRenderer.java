/*
 * Declares a handler that renders a response for a servlet request, failing with PortalException.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IRenderer extends IHandler
{
  public static final String PORTLET = "portlet";
  /**
   * Prefix ending in a dot, so a property name is appended directly after it.
   */
  public static final String PORTLET_PROPERTY = "portlet.property.";

  public abstract void render(HttpServletRequest request, HttpServletResponse response)
    throws PortalException;
}
