/*
 * Registers the inherited taskCommentEntry mechanics as an eagerly created component listed under
 * IContainerMechanics and IMechanics, forwarding its lifecycle to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The registration name is taskCommentEntry, so a name-based service filter has to match that
 * exact string rather than the class name.
 */
@Component(service = { IContainerMechanics.class, IMechanics.class }, property = {
	"name:String=taskCommentEntry",
	"category:String=task"
}, immediate = true)
public class TaskCommentsEntryMechanics extends com.talrero.portal.mech.task.impl.TaskCommentsEntryMechanics {

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

}
