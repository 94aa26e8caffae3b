package com.talrero.caf.portlet;

/**
 * Portlet information the portal gives to CAF applications.
 */
public interface IPortletProvider
{
    /**
     * The namespace of a portlet's names in the page; null or "current.portlet" for the portlet
     * of the current request.
     */
    public String getPortletNamespace(String portlet);
}
