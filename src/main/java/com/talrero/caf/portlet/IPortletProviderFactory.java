package com.talrero.caf.portlet;

/**
 * Registered by the portal (as an OSGi service) to hand out portlet providers.
 */
public interface IPortletProviderFactory
{
    /**
     * CAF reaches portlet providers only through this factory service.
     */
    public IPortletProvider newInstance();
}
