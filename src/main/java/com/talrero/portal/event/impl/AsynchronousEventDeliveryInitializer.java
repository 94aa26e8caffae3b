/*
 * OSGi immediate IInitializable component whose name property is AsynchronousEventDelivery. When
 * it is activated, the inherited init starts local asynchronous delivery and then processes an
 * event batch. Each override only adds a Declarative Services annotation and delegates to the base
 * class.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;

@Component(service = { IInitializable.class }, 
		property={"name:String="+"AsynchronousEventDelivery","configFile:String="+"config:/eventService.xml"}, 
		immediate = true)
public class AsynchronousEventDeliveryInitializer extends EventDeliveryInitializer 
{
	public AsynchronousEventDeliveryInitializer() 
	{
		super();
	}

	// The annotations sit on these overrides because component annotations are read from the
	// annotated concrete class, not inherited from a superclass.
	@Override
	@Reference
	protected void bindEventSystem(IEventContainerSupport iEventSystem) 
	{
		super.bindEventSystem(iEventSystem);
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
}
