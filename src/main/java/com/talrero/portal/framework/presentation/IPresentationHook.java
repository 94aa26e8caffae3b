/*
 * Declares a hook run with the request and response that returns an int code.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IPresentationHook extends IHandler
{
  /**
   * CONTINUE_PRES is 0 and STOP_PRES is 1, the codes for handle's int result.
   */
  public static final int CONTINUE_PRES = 0;
  public static final int STOP_PRES = 1;

  public abstract int handle(HttpServletRequest request, HttpServletResponse response)
    throws FrameworkException;
}
