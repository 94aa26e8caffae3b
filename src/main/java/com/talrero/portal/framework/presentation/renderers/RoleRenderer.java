/*
 * Registers the "role" renderer, a DirRenderer with no logic of its own. Its component properties
 * supply a pseudoportlet default and two page and portlet pairs, one plain and one
 * fabric-prefixed, for the DirRenderer logic to use.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service=IRenderer.class,
property={"name:String=role",
		"alias:String=renderers.role",
		"portlet.default:String=portlet.pseudoportlet",
		"portal.page:String=portal.directory.edit.role",
		"portlet:String=portal.directory.edit.role.core",
		"fabric.portal.page:String=webm.apps.user.administration.edit.role",
		"fabric.portlet:String=webm.apps.user.administration.edit.role.core",
		},
immediate=true)
public class RoleRenderer extends DirRenderer
{
    // Overridden only to carry the DS lifecycle annotations; activation is inherited.
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // see parent for logic of renderer
}
