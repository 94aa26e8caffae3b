/*
 * Dispatch handler that accepts any request and does nothing with it. Its handle method writes no
 * body, sets no headers and returns DISP_RESPONSE_NONE to the dispatcher, so whatever the response
 * already holds is left as is. Registration mirrors the other system handlers: the name
 * "noresponse", the category "system" and anonymous auth level, with the component activated
 * immediately.
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.DefaultHandler;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The Class NoResponse.
 */
// ===============================================================================
// NoResponse Class Declaration
// ===============================================================================
@Component(service={IDispatchHandler.class},
    property= {"name:String=noresponse", "category:String=system", "authLevel:String=anonymous"},
    immediate=true)
public class NoResponse extends DefaultHandler {

    // ===============================================================================
    // IInitializable Methods
    // ===============================================================================

    /*
     *  (non-Javadoc)
     * @see com.talrero.portal.system.init.IInitializable#activate()
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException {
        // Activation only delegates to DefaultHandler, which receives the component configuration
        // map unchanged; this class keeps no state of its own to set up, so nothing else needs
        // initialising here.
        super.activate(config);
    }

    /*
     *  (non-Javadoc)
     * @see com.talrero.portal.system.init.DeactivateBase#deactivate()
     */
    @Override
    @Deactivate
    protected void deactivate() {
        // Deactivation likewise only delegates to DefaultHandler, because there is nothing held by
        // this handler to release.
        super.deactivate();
    }

    // ===============================================================================
    // IDispatchHandler Methods
    // ===============================================================================

    /* (non-Javadoc)
     * @see com.talrero.portal.framework.dispatch.IDispatchHandler#handle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public int handle(HttpServletRequest request, HttpServletResponse response) {
        // no-op body.
        return DISP_RESPONSE_NONE;
    }

}
