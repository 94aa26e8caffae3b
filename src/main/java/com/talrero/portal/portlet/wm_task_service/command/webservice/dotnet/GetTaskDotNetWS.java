/*
 * Publishes the inherited command under the name getTask_dotnet as an ICommand component and adds
 * nothing beyond forwarding activation and deactivation to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = { ICommand.class }, property = {
	"name:String=getTask_dotnet",
	"category:String=task"
}, immediate = true)
public class GetTaskDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.GetTaskDotNetWS {

	// The superclass receives the same properties map the runtime passes in, so it can read the
	// name and category declared above.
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
