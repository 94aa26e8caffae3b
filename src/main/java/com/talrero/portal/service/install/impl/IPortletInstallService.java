/*
 * Declares hooks called around registering and unregistering a portlet, each taking the shared
 * properties map. It also declares two format strings for alias paths.
 */
package com.talrero.portal.service.install.impl;

import com.talrero.portal.PortalException;

import java.util.Map;

/**
 * XType: Portlet Configuration interface.
 * 
 */
public interface IPortletInstallService {
    /**
     * For example, String.format with "news" gives "/portlet/news"; the xtype format gives
     * "/xtype/news".
     */
    public static final String  PORTLET_ALIAS_START_FORMATTER = "/portlet/%s";
    public static final String  XTYPE_ALIAS_START_FORMATTER   = "/xtype/%s";
    
    public void preUnregisterPortlet( Map<String, Object> properties ) throws PortalException;
    
    public void preRegisterPortlet( Map<String, Object> properties ) throws PortalException;
    
    public void postRegisterPortlet( Map<String, Object> properties ) throws PortalException;
    
}
