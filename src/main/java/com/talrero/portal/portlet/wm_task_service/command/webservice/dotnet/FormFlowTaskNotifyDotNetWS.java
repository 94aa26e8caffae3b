/*
 * Exposes the inherited formFlowTaskNotify_dotnet command as an eagerly created ICommand component
 * in the task category, and its lifecycle calls go straight to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { ICommand.class }, property = {
	"name:String=formFlowTaskNotify_dotnet",
	"category:String=task",
	"axsrft:Boolean=true",
	"allowedResultSerializers:String=true"
}, immediate = true)
public class FormFlowTaskNotifyDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.FormFlowTaskNotifyDotNetWS {

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	// The runtime calls this when the component is disposed, for example when its bundle stops.
	// Without this annotated override the inherited teardown would not run.
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
}
