package com.talrero.portal.service.portlet;

import com.talrero.portal.PortalException;

/**
 * Common interface for all classes that can render content.
 *
 */
public interface IContentRenderer
    extends IContentProvider
{
    /**
     * Sets the portlet bean to be used to render the content.
     */
    public void setPortlet(IPortletBean portlet) throws PortalException;
}
