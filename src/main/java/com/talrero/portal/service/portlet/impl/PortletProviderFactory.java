/*
 * Creates portlet providers and publishes itself as an IPortletProviderFactory OSGi service
 * through the portal system bundle context. The registration handle is kept, so repeated register
 * or unregister calls do nothing.
 */
package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.portlet.IPortletProvider;
import com.talrero.caf.portlet.IPortletProviderFactory;
import com.talrero.portal.framework.portletcontainer.impl.PortletApplicationHandler;
import com.talrero.portal.system.impl.PortalSystemActivator;

import java.util.Hashtable;

import org.osgi.framework.ServiceRegistration;

public class PortletProviderFactory implements IPortletProviderFactory{
    private ServiceRegistration<IPortletProviderFactory> portletProviderFactoryServiceReg = null;
    
    PortletProviderFactory(){
    }
    
    public IPortletProvider newInstance(){
        // Each call returns a new provider instance.
        return new PortletApplicationHandler.PortletProviderImpl();
    }

    public void register(){
	if (this.portletProviderFactoryServiceReg==null)
	    this.portletProviderFactoryServiceReg = PortalSystemActivator.getBundleContext().registerService( IPortletProviderFactory.class, this, new Hashtable());
    }

    public void unregister(){
	if (this.portletProviderFactoryServiceReg!=null) {
	    this.portletProviderFactoryServiceReg.unregister();
	    this.portletProviderFactoryServiceReg = null;
	}
    }
}
