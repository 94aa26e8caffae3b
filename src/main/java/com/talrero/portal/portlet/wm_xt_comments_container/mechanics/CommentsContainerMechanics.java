/*
 * Registers the inherited comments-container mechanics as an immediate OSGi component under
 * IContainerMechanics and IMechanics, named and categorised "wm_xt_comments_container". The
 * annotated overrides only pass the lifecycle calls to the superclass.
 */
package com.talrero.portal.portlet.wm_xt_comments_container.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Unlike the comment entry mechanics, this class declares no IMetaContext reference binding.
 */
@Component(service = { IContainerMechanics.class, IMechanics.class }, property = {
		"name:String=wm_xt_comments_container", "category:String=wm_xt_comments_container" }, immediate = true)
public class CommentsContainerMechanics extends com.talrero.portal.mech.comments.impl.CommentsContainerMechanics {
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

}
