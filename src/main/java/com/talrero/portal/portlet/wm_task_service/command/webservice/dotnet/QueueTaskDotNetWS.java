/*
 * Registers the inherited queueTask_dotnet command as an eagerly activated ICommand service in the
 * task category, and leaves lifecycle handling wholly to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The service is found through its ICommand interface, and these properties travel with the
 * registration, so consumers can filter on name or category.
 */
@Component(service = { ICommand.class }, property = {
	"name:String=queueTask_dotnet",
	"category:String=task",
	"axsrft:Boolean=true"
}, immediate = true)
public class QueueTaskDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.QueueTaskDotNetWS {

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
