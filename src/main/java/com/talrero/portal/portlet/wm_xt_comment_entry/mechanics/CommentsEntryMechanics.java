/*
 * Exposes the inherited comment-entry mechanics as an immediate OSGi component. It is registered
 * as both IContainerMechanics and IMechanics, with name and category "wm_xt_comment_entry". Each
 * override only delegates to the superclass while carrying the Declarative Services annotation the
 * runtime acts on.
 */
package com.talrero.portal.portlet.wm_xt_comment_entry.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(service = { IContainerMechanics.class, IMechanics.class }, property = {
		"name:String=wm_xt_comment_entry", "category:String=wm_xt_comment_entry" }, immediate = true)
public class CommentsEntryMechanics extends com.talrero.portal.mech.comments.impl.CommentsEntryMechanics {
	// Under the default static, mandatory reference, the component stays inactive until a meta
	// context with name property "default" is available.
	@Override
	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaCtx) {
		super.bindMetaContext(metaCtx);
	}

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
