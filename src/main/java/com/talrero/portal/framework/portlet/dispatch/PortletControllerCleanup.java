/*
 * Runs after dispatch as a post-processor and checks the session-scope attributes of the request's
 * context for portlet controller beans. Each bean is asked, through cleanup(context), whether it
 * is finished, and the keys of those that answer true are removed from the session map. The scan
 * and the removals run under the map's own lock object. Code that synchronizes on that object
 * therefore sees the map either before or after the whole cleanup. A request without a context or
 * without session attributes is left untouched.
 */
package com.talrero.portal.framework.portlet.dispatch;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.dispatch.IDispatchPostProcessor;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.impl.LockableHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Removes portlet controller beans from the session once they report
 * that they are done.
 */

@Component(service = IDispatchPostProcessor.class, property = {
        "name:String=portletControllerCleanup",
        "category:String=hooks",
        "authLevel:String=anonymous"
        }, immediate = true)
public class PortletControllerCleanup extends Handler implements
    IDispatchPostProcessor
{
  protected static final String SESSION_KEY = "portletControllerInstanceMap";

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

  @Override
  @SuppressWarnings("unchecked")
  public void postProcess(HttpServletRequest request,
      HttpServletResponse response) throws PortalException
  {
    IContext context = ContextFactory.acquireContext(request);

    if (context == null)
    {
      return;
    }

    // 1 = session scope
    LockableHashMap<Object, Object> sessionAttrs = (LockableHashMap<Object, Object>) context.getAttributes(IContext.SCOPE_SESSION);
    // A missing session map means there is nothing to clean, so the method returns without
    // locking.
    if (sessionAttrs == null)
    {
      return;
    }

    // The list is created only when the first finished bean is found, so the common case of
    // nothing to remove allocates nothing.
    List<Object> deleteList = null;
    Object sessionAttr = null;
    Map.Entry<Object, Object> entry = null;

    // One lock covers both loops. Other code synchronizing on the same object cannot change the
    // map between the scan and the removals.
    synchronized (sessionAttrs.getLockObject())
    {
      for (Iterator<Map.Entry<Object, Object>> it = sessionAttrs.entrySet()
          .iterator(); it.hasNext();)
      {
        entry = it.next();

        sessionAttr = entry.getValue();
        if (sessionAttr instanceof IPortletControllerBean)
        {
          IPortletControllerBean pcb = (IPortletControllerBean) sessionAttr;

          // cleanup is called on every controller bean on each pass. Only a true result marks the
          // bean's key for removal.
          if (pcb.cleanup(context))
          {
            if (deleteList == null)
            {
              deleteList = new ArrayList<Object>();
            }

            // Keys are gathered here and removed after the loop, so the map is not changed while
            // its entry-set iterator is still in use.
            deleteList.add(entry.getKey());
          }
        }

      }

      if (deleteList != null)
      {
        for (Iterator<Object> it2 = deleteList.iterator(); it2.hasNext();)
        {
          // remove dead ones...
          sessionAttrs.remove(it2.next());
        }
      }
    }
  }
}
