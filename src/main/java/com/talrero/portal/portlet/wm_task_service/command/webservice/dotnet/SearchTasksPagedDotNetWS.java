/*
 * Publishes the inherited searchTasksPaged_dotnet command as an ICommand component in the task
 * category, forwarding both lifecycle callbacks to its superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { ICommand.class }, property = {
	"name:String=searchTasksPaged_dotnet",
	"category:String=task"
}, immediate = true)
public class SearchTasksPagedDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.SearchTasksPagedDotNetWS {

	@Override
	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException {
		super.activate(properties);
	}

	// The runtime invokes this on disposal, and any cleanup lives in the superclass, which is
	// reached only because this annotated override calls it.
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

}
