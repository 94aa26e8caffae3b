/*
 * Registers the inherited searchTasksFields_dotnet command as an eagerly created ICommand
 * component whose activation and deactivation simply delegate to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { ICommand.class }, property = {
	"name:String=searchTasksFields_dotnet",
	"category:String=task"
}, immediate = true)
public class SearchTasksFieldsDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.SearchTasksFieldsDotNetWS {

	// Java compares this stream identifier during deserialization, so it must stay unchanged for
	// serialized instances of this class to remain readable after the class is edited.
	private static final long serialVersionUID = -7431440027852276533L;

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
