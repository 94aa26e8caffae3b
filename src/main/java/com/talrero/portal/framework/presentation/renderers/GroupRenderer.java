/*
 * Registers the DirRenderer behaviour as an immediate IRenderer component named "group", with an
 * alias, a default portlet, and page and portlet properties for both the portal and the fabric
 * variants. The class adds no rendering logic of its own.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
    service=IRenderer.class,
    property={
        "name:String=group",
        "alias:String=renderers.group",
        "portlet.default:String=portlet.pseudoportlet",
        "portal.page:String=portal.directory.edit.group",
        "portlet:String=portal.directory.edit.group.core",
        "fabric.portal.page:String=webm.apps.user.administration.edit.group",
        "fabric.portlet:String=webm.apps.user.administration.edit.group.core"
    },
    immediate=true
)
public class GroupRenderer extends DirRenderer
{    

    // The lifecycle overrides carry the Declarative Services annotations and only call the
    // DirRenderer implementations.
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
}
