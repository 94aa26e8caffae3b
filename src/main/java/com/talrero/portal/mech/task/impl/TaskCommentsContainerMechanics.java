/*
 * Marks each comment created through a task's comments container as new before handing creation to
 * the generic container logic; TaskCommentsEntryMechanics reads that flag.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.comments.impl.CommentsContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TaskCommentsContainerMechanics extends CommentsContainerMechanics {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talrero.portal.mech.comments.impl.CommentsContainerMechanics
	 * #createChild(com.talrero.portal.service.meta2.thing.IThingID,
	 * com.talrero.portal.service.meta2.thing.IThingID, int, java.util.Map,
	 * java.util.Locale)
	 */
	@Override
	public IThingID createChild(IThingID containerId, IThingID userId, int xtype, Map<String, ?> properties, Locale locale) throws PortalException {

		// A writable copy lets the flag be added without changing the caller's map, whose wildcard
		// type would not accept a put.
		Map<String, Object> props = new HashMap<String, Object>(properties);
		props.put(TaskCommentsEntryMechanics.PROPERTY_NEW_COMMENT, Boolean.TRUE);

		return super.createChild(containerId, userId, xtype, props, locale);
	}
}
