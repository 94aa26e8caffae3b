/*
 * Registers a DefaultRenderer subclass as an IRenderer component named extdirsvcrenderer, with an
 * alias, and with properties associating it with the create.ext.ldap.view portlet and setting that
 * portlet's portletURI property to current.resource. Activation and deactivation only delegate to
 * DefaultRenderer, so rendering behaviour is entirely inherited.
 */
package com.zallador.dir.extdirsvc.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.renderers.DefaultRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = {IRenderer.class},
        property = {
                "name:String=extdirsvcrenderer",
                "alias:String=renderers.extdirsvcrenderer",
                "portlet:String=create.ext.ldap.view",
                "portlet.property.portletURI:String=current.resource"
        },
        immediate = true)
public class ExtDirSvcRenderer
        extends DefaultRenderer
{
     // Passes the configuration unchanged to DefaultRenderer.
     @Override
    @Activate
    protected void activate(final Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

     @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

}
