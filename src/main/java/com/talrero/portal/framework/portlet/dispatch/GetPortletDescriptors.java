/*
 * Runs the inherited command handling first, then reads the command result from the request's
 * context as a string and streams it back as plain text. The superclass call comes first so that
 * the context holds a result by the time it is read. A PortalException from either step is
 * rethrown as a FrameworkException.
 */
package com.talrero.portal.framework.portlet.dispatch;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.handlers.system.CommandHandler;
import com.talrero.rtl.io.StringAccessReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * dispatches portlet descriptor information ie portlet meta info
 * 
 * @see com.talrero.portal.framework.dispatch.handlers.system.CommandHandler
 * 
 * @deprecated
 */
@Deprecated
public class GetPortletDescriptors extends CommandHandler
{
  public int handle(HttpServletRequest request, HttpServletResponse response)
      throws FrameworkException
  {
    try
    {
      super.handle(request, response);
      
      // send to client
      IContext context = ContextFactory.acquireContext(request);
      // The cast assumes the result is a String. Any other type throws ClassCastException, which
      // is not a PortalException, so it leaves the method without being wrapped.
      String xml = (String) context.getCommandResult();
      
      return responseReturnStream(new StringAccessReader(xml), "text/plain",
          request, response, true, getComponentName());
    }
    catch (PortalException pe)
    {
      throw FrameworkException.reuseOrWrap(pe);
    }
  }
}
