package com.talrero.caf.faces.bean;

import com.talrero.caf.portlet.IPortletURL;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;

/**
 * Base of page (view) beans.
 */
public abstract class BasePageBean extends BaseFacesBean
{
    private static final long serialVersionUID = 1L;

    /**
     * A render URL of the portlet the page belongs to.
     */
    public IPortletURL createRenderUrl()
    {
        Object response = getFacesContext().getExternalContext().getResponse();
        if (!(response instanceof RenderResponse))
            throw new IllegalStateException("Render URLs can only be created while rendering a portlet");
        PortletURL url = ((RenderResponse)response).createRenderURL();
        if (!(url instanceof IPortletURL))
            throw new IllegalStateException("The portlet container does not support " + IPortletURL.class.getName());
        return (IPortletURL)url;
    }
}
