package com.talrero.portal.mech.comments.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.storage.impl.ContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Extends portal basic container mechanics with default fields typical for a Comments container.
 */
public class CommentsContainerMechanics extends ContainerMechanics {

	public CommentsContainerMechanics() {
		super();
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public IThingID createChild(
			IThingID destination, 
			IThingID creator, 
			int xtype, 
			Map<String, ?> properties) throws PortalException {

		// supply default values for the new comment
		// client can override
		if (!properties.containsKey("name")) {
			((Map) properties).put("name", "comment-" + System.currentTimeMillis() + "-" + (int)(new SecureRandom().nextDouble()*100));
		}
		// The caller's properties map is written to directly, so the defaults stay visible to the
		// caller after the call. An existing "name" or "xtype" is never replaced. A generated name
		// looks like "comment-1700000000000-42", where the suffix runs from 0 to 99.
		if (!properties.containsKey("xtype")) {
			((Map) properties).put("xtype", "wm_xt_comment_entry");
		}

		// The xtype argument passes through unchanged; the "xtype" default only sets the property.
		return super.createChild(destination, creator, xtype, properties);
	}

}
