package com.talrero.caf.portlet;

/**
 * Creates portal portlet URLs.
 */
public interface IPortletURLBuilder
{
    /**
     * In the portlet model, action URLs run action processing before rendering.
     */
    public IPortletURL createActionURL();

    /**
     * Render URLs only render.
     */
    public IPortletURL createRenderURL();
}
