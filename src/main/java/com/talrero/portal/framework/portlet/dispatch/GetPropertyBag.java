/*
 * Finds the thing named by the request's presentation data and returns its property bag as a
 * plain-text stream. For type IDs 9 and 50, the text is the portlet type's properties for the
 * current user, serialized with MapUtils.saveMap. For every other type it is the thing's own info
 * string. Any exception is rethrown through FrameworkException.reuseOrWrap.
 */
package com.talrero.portal.framework.portlet.dispatch;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.IPortletType;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.io.StringAccessReader;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Returns the property bag of the requested resource as plain text.
 * 
 * Types 9 and 50 are read through their portlet type's properties.
 */
public class GetPropertyBag extends BaseDispatchHandler
{
  public int handle(HttpServletRequest request, HttpServletResponse response)
      throws FrameworkException
  {
    try {
      IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
      IPresentationData pd = PresentationData.getPresentationData(request);

      IContext context = ContextFactory.acquireContext(request);
      
      // The cast assumes the resource URI is an IThingID. A null URI fails at getThing, and the
      // catch below wraps that exception.
      IThingID thingID =(IThingID) pd.getResourceURI();
      
      IThing thing = thingID.getThing();
      
      int type = thingID.getTypeID();
      // Starts empty, so type 9 or 50 with no portlet type returns an empty body rather than
      // failing.
      String propertyBag = "";
      if (type != 9 && type != 50) {
      	propertyBag = thing.getInfo();
      }
      else {
      	IPortletType portletType = portletProvider.getPortletType(thingID);
      	if (portletType != null) {
      		Map<String, Object> properties = 
      			portletType.getProperties(thingID, context.getUserID());
      		propertyBag = MapUtils.saveMap( properties );
      	}
      }

      return responseReturnStream(new StringAccessReader(propertyBag), "text/plain", request, response, true,
          getComponentName());
      
    }
    catch (Exception e)
    {
      throw FrameworkException.reuseOrWrap(e);
    }
  }
}
