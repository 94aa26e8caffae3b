/*
 * Registers the inherited votetask_ws command as an ICommand component that is created eagerly and
 * passes activation and deactivation unchanged to its superclass.
 */
package com.talrero.portal.portlet.wm_task_service.command.webservice;

import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Each property string has the form name:Type=value, so allowedResultSerializers reaches the
 * activation map as the text "true", while axsrft arrives as a Boolean.
 */
@Component(service = { ICommand.class }, property = {
	"name:String=votetask_ws",
	"category:String=task",
	"allowedResultSerializers:String=true",
	"axsrft:Boolean=true",
}, immediate = true)
public class VoteTaskWS extends com.talrero.portal.bizPolicy.command.task.webservice.VoteTaskWS {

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
