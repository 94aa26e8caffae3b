/*
 * Registers the inherited searchTasksTotalCount_dotnet command as an eagerly activated ICommand
 * component, with both lifecycle methods passing straight through to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { ICommand.class }, property = {
	"name:String=searchTasksTotalCount_dotnet",
	"category:String=task",
}, immediate = true)
public class SearchTasksTotalCountDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.SearchTasksTotalCountDotNetWS {

	// If the superclass throws InitializationException here, the runtime logs the error and does
	// not activate this component configuration.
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
