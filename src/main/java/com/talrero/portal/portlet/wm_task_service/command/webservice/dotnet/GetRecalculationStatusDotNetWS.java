/*
 * Registers the inherited getRecalculationStatus_dotnet command as an ICommand component in the
 * task category. It is created eagerly and forwards its lifecycle to the superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice.dotnet;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The activation map carries these two keys plus the entries the runtime adds itself, such as
 * component.name and component.id.
 */
@Component(service = { ICommand.class }, property = {
	"name:String=getRecalculationStatus_dotnet",
	"category:String=task"
}, immediate = true)
public class GetRecalculationStatusDotNetWS extends com.talrero.portal.bizPolicy.command.task.webservice.dotnet.GetRecalculationStatusDotNetWS {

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
