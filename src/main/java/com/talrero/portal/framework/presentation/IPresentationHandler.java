/*
 * Declares a handler that serves a servlet request directly or renders presentation data into a
 * Reader; canReturnContent reports whether it can produce content.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IHandler;

import java.io.Reader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IPresentationHandler extends IHandler
{
  public abstract void handle(HttpServletRequest request, HttpServletResponse response)
    throws FrameworkException;

  public abstract Reader render(IPresentationData presentationData)
    throws FrameworkException;

  /**
   * Overload of render with a boolean flag.
   */
  public abstract Reader render(IPresentationData presentationData, boolean flag)
    throws FrameworkException;

  public abstract boolean canReturnContent()
    throws FrameworkException;
}
