/*
 * Registers an immediate renderer named user that extends DirRenderer and adds only configuration:
 * a default portlet, a portal page and a portlet, plus a second page and portlet under keys
 * prefixed fabric; activation and deactivation go straight to the superclass.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Defaults for the user edit view.
 */
@Component(service = IRenderer.class, property = //
{ //
  "name:String=user" //
, "alias:String=renderers.user" //
, "portlet.default:String=portlet.pseudoportlet" //
, "portal.page:String=portal.directory.edit.user" //
, "portlet:String=portal.directory.edit.user.core" //
, "fabric.portal.page:String=webm.apps.user.administration.edit.user" //
, "fabric.portlet:String=webm.apps.user.administration.edit.user.core" //
}, //
  immediate = true //
)
public class UserRenderer
extends DirRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException
    {
        // This class reads none of the declared keys itself; they reach the superclass chain only
        // through the properties map passed on here.
        super.activate(props);
    }
    
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
}
