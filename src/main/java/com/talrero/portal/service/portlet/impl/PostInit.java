/*
 * Startup hook that fetches the portlet provider, casts it to PortletProvider and runs
 * post-initialization of its components for the given phase; shutdown releases nothing.
 */
package com.talrero.portal.service.portlet.impl;

import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

/**
 * Runs the post-initialization of the portlet components.
 */
public class PostInit implements IInitializable {

    public void init(IComponentData data, String phase) throws InitializationException {
        PortletProvider pp = (PortletProvider)PortalSystem.getComponentProvider(IPortletProvider.class);
        pp.postInitComponents(phase);
    }

    public void shutdown() {    }
}
