/*
 * Publishes the inherited task-update web service command as an ICommand service in the task
 * category, and both of its lifecycle methods only forward to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { ICommand.class }, property = {
	"name:String=updateTask_ws",
	"category:String=task",
	"axsrft:Boolean=true",
}, immediate = true)
public class UpdateTaskWS extends com.talrero.portal.bizPolicy.command.task.webservice.UpdateTaskWS {

	// Declarative Services annotations are not inherited, so without this override the runtime
	// would never call the superclass activation with these component properties.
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
