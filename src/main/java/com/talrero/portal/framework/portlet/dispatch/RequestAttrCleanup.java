/*
 * Runs after dispatch and removes every attribute set on the request. The attribute names are
 * first copied into a list and only then removed, so the enumeration is never walked while
 * attributes are being deleted. An exception during the copy or the removal is logged at info
 * level and swallowed. The caller never sees it, and some attributes may remain on the request.
 */
package com.talrero.portal.framework.portlet.dispatch;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.dispatch.IDispatchPostProcessor;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes all request attributes after dispatch.
 */
@Component(service = IDispatchPostProcessor.class, property = {
        "name:String=requestAttrCleanup",
        "category:String=hooks",
        "authLevel:String=anonymous"
        }, immediate = true)
public class RequestAttrCleanup extends Handler implements
    IDispatchPostProcessor
{
  private Logger logger = LoggerFactory.getLogger(getClass());
  

  @Activate
  @Override
  protected void activate(Map<String, Object> config) throws InitializationException {
    super.activate(config);
  }

  @Deactivate
  @Override
  protected void deactivate() {
    super.deactivate();
  }

  public void postProcess(HttpServletRequest request,
      HttpServletResponse response) throws PortalException
  {
    try
    {
      // Holds a snapshot of the names, so the removal loop does not depend on the request's live
      // enumeration.
      List<String> keys = new ArrayList<String>();

      for (Enumeration<String> e = request.getAttributeNames(); e
          .hasMoreElements();)
      {
        String key = e.nextElement();
        keys.add(key);
      }

      for (String key : keys)
      {
        request.removeAttribute(key);
      }
    } catch (Exception e)
    {
      // Logged and not rethrown, so a cleanup failure cannot turn a dispatch that has already
      // finished into an error.
      logger.info("failed to remove request attributes", e);
    }
  }
}
