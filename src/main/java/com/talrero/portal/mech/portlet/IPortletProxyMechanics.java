package com.talrero.portal.mech.portlet;

/**
 * Interface for portlet mechanics proxies.
 * 
 */
public interface IPortletProxyMechanics
{
    /**
     * Accesses the contained portlet mechanics.
     * @return the contained portlet mechanics object.
     */
    IPortletMechanics getPortletMechanics();
}
