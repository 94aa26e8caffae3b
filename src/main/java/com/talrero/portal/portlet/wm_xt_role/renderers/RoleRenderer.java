/*
 * Registers the default renderer as the "wm_xt_role" renderer, so role things are drawn through
 * the /portlet/wm_xtypeview portlet. That portlet gets the current resource as its xthing and
 * shows no title bar.
 */
package com.talrero.portal.portlet.wm_xt_role.renderers;

import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.framework.presentation.renderers.DefaultRenderer;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
	service = IRenderer.class,
	immediate = true,
	property = { "name:String=wm_xt_role",
				 "portlet:String=/portlet/wm_xtypeview",
				 "portlet.property.xthing:String=current.resource",
				 "portlet.property.showTitlebar:Boolean=false"
			 }
) 
public class RoleRenderer extends DefaultRenderer {


	// Lifecycle hooks only pass through to DefaultRenderer.
	@Override
	@Activate
	protected void activate(final Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}


	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}	
}
