/*
 * Publishes the inherited searchTasks_dotnet command as an ICommand component in the task
 * category, and its lifecycle methods only forward to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { ICommand.class }, property = {
	"name:String=searchTasks_dotnet",
	"category:String=task"
}, immediate = true)
public class SearchTasksDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.SearchTasksDotNetWS {

	// This fixes the serialization version identifier. If instances are serialized, changing the
	// value makes forms already written fail to deserialize with an InvalidClassException.
	private static final long serialVersionUID = 3998972529313732029L;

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
