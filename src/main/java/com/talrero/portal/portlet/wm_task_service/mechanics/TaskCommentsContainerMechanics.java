/*
 * Registers the inherited task-comments container mechanics under both IContainerMechanics and
 * IMechanics as one service named taskCommentsContainer, so a lookup by either interface finds the
 * same object.
 */
package com.talrero.portal.portlet.wm_task_service.mechanics;

import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { IContainerMechanics.class, IMechanics.class }, property = {
	"name:String=taskCommentsContainer",
	"category:String=task"
}, immediate = true)
public class TaskCommentsContainerMechanics extends com.talrero.portal.mech.task.impl.TaskCommentsContainerMechanics {

	// Because Declarative Services annotations are not inherited, this override is what hands the
	// component properties to the superclass activation.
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
