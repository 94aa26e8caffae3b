/*
 * Implements the portlet URL factory interface; createPortletURL returns null whatever type it is
 * given.
 */
package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.IPortletURLFactory;

public class PortletURLFactory implements IPortletURLFactory
{
   public IPortletURL createPortletURL(String type)
   {
      return null;
   }
}
