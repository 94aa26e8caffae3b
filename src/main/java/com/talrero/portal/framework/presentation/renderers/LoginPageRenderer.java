/*
 * Registers a UsePageRenderer variant as the IRenderer "loginPage", which selects the
 * "no-metadata" sub-renderer. It wraps every incoming request in NoPartialAjaxRequestWrapper
 * before the inherited render runs. Activation and deactivation only delegate to the parent.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.caf.faces.servlet.NoPartialAjaxRequestWrapper;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
    service=IRenderer.class,
    property={
        "name:String=loginPage",
        "alias:String=renderers.login.page",
        "portlet.default:String=portlet.pseudoportlet",
        "portal.page:String=current.resource"
    },
    immediate=true
)
public class LoginPageRenderer extends UsePageRenderer {

    // Returned by getSubRendererName in place of the parent's choice.
    protected static final String NO_METADATA = "no-metadata";  // name of a subRenderer in usePage folder

    @Activate
    @Override
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    protected String getSubRendererName() {
        return NO_METADATA;
    }

    // The wrapper is passed to super.render in place of the original request, so all inherited
    // rendering sees the wrapped request.
    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) throws PortalException
    {
        // wrap the request to make sure we never lose rendering for partial ajax
        super.render(new NoPartialAjaxRequestWrapper(request), response);
    }
}
