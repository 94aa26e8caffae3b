/*
 * Resolves portal URIs through the web space mechanics, registered with DS at ranking 20. Each
 * one-argument call looks up the mechanics manager and the mechanics named "webspace", and
 * forwards the string to its acquireURI. If the manager is missing or that mechanics is not a web
 * space mechanics, null is returned, as it is when the path is not a registered web space.
 */
package com.talrero.portal.mech.webspace.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.webspace.IWebSpaceMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolver;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * URI resolver for webspaces.
 */
@Component(
  service = IURIResolver.class,
  property = {
    "name:String=webSpace",
    "category:String=default",
    "service.ranking:Integer=20"
  },
  immediate = true
)
public class WebSpaceURIResolver implements IURIResolver {
        
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Activation hook; DS-provided.
     */
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
    }
    
    /**
     * Deactivation hook; DS-provided.
     */
    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
    }
    
    /**
     * Acquires URI from the webspace mechanics, delegating on demand.
     */
    public IURI acquireURI(String uri) throws PortalException {
        
        IURI value = null;
        
        // The manager is looked up on every call, not injected, so a call made before it exists
        // just returns null.
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        
        if (mm!=null) {
            IMechanics mechanics = mm.getMechanics("webspace");
            
            // The instanceof check also covers a null result from getMechanics.
            if (mechanics instanceof IWebSpaceMechanics) {
                IWebSpaceMechanics mech = (IWebSpaceMechanics)mechanics;
                value = mech.acquireURI(uri);
            }
        }
        
        return value;
    }

    // This form ignores both arguments and always returns null.
    public IURI acquireURI(String uri, boolean lookup) throws PortalException {
        return null;
    }

}
