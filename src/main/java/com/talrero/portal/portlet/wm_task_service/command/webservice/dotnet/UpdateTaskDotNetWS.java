/*
 * Publishes the inherited updateTask_dotnet command as an ICommand component in the task category
 * and delegates activation and deactivation to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Setting immediate = true makes the runtime activate this component as soon as it is satisfied,
 * instead of waiting for the first service lookup.
 */
@Component(service = { ICommand.class }, property = {
	"name:String=updateTask_dotnet",
	"category:String=task"
}, immediate = true)
public class UpdateTaskDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.UpdateTaskDotNetWS {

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
