/*
 * Raises meta events and reacts to them for the context named "default". On activation it
 * registers itself with that context as its event service and initializes, which adds it to the
 * shared IMetaEvent listener set. Deactivation reverses both steps. Remote events with IDs 2 to 5
 * invalidate cached type, XType, relation or service-thing data, and other remote events are
 * handed back to the event itself.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaEvent;
import com.talrero.portal.service.meta2.IMetaEventService;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = {IMetaEventService.class, IMetaComponent.class}, property = {
		"name:String=Event Service", "metaContext:String=default"}, immediate = true)
public class MetaEventService extends MetaComponent implements IMetaEventService
{
	private Logger logger = LoggerFactory.getLogger( getClass() );

	///////////////////////////////////////////////
	// referenced services
	//
	@Reference
	protected void bindEventSystem( IEventContainerSupport eventSystem )
	{
		if( logger.isTraceEnabled() )
		{
			logger.trace( "Bound IEventContainerSupport" ); //$NON-NLS-1$
		}
	}

	// Binds only the context whose name property is "default"; OSGi binds this before activate, so
	// the cast to MetaContext there can reach it.
	@Reference(target = "(name=default)")
	protected void bindMetaContext( IMetaContext metaContext )
	{
		if( logger.isTraceEnabled() )
		{
			logger.trace( "Bound IMetaContext(name=default)" ); //$NON-NLS-1$
		}
		setMetaContext( metaContext );
	}
	protected void unbindMetaContext( IMetaContext metaContext )
	{
		if( logger.isTraceEnabled() )
		{
			logger.trace( "Unbound IMetaContext(name=default)" ); //$NON-NLS-1$
		}
		setMetaContext( null );
	}

	///////////////////////////////////////////////////////
	// OSGi component lifecycle methods
	//
	@Override
	@Activate
	protected void activate( Map<String,Object> config ) throws InitializationException
	{
		if( logger.isInfoEnabled() )
		{
			logger.info( "Activating service" );
		}

		//register us with the context
		( (MetaContext) getMetaContext() ).setMetaEventService( this );

		//initialize as a component
		OsgiServiceComponentData data = new OsgiServiceComponentData( config, null, this );
		// The context is already set by the bind, so MetaComponent.init keeps it instead of asking
		// the provider.
		init( data, "services" );
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		if( logger.isInfoEnabled() )
		{
			logger.info( "Deactivating service" );
		}

		//unregister us with the context
		( (MetaContext) getMetaContext() ).setMetaEventService( null );

		// shutdown removes this service from the listener set after the context no longer points
		// at it.
		shutdown();
	}

	///////////////////////////////////////////////////////////////////
	// IComponent methods
	//
	@Override
	public void init( IComponentData componentData, String phase ) throws InitializationException
	{
		super.init( componentData, phase);
		// Registered only after super.init succeeds, so a failed init leaves no listener behind.
		IMetaEvent.Listeners.add( this );
	}

	@Override
	public void shutdown()
	{
		// The listener is removed first, so no event reaches this service during the rest of
		// shutdown.
		IMetaEvent.Listeners.remove( this );
		super.shutdown();
	}

	////////////////////////////////////////
	// IMetaEventService methods
	//
	@Override
	public void fireRefreshEvent( int eventID )
	{
		// A new event that carries only the given ID.
		IMetaEvent event = new MetaEvent();
		event.setEventID( eventID );

		event.raise();
	}

	public void fireRefreshEvent( final IMetaEvent event )
	{
		event.raise();
	}

	public void onEvent( IMetaEvent event )
	{
		// Events raised locally are ignored. For example, a remote event with ID 3 invalidates the
		// XType service, while a remote event with ID 7 falls to the default branch and runs its
		// own onEvent with this context.
		if( !event.isLocalEvent() )
		{
			switch( event.getEventID() )
			{
				case 2:
					mc.getTypeService().invalidateTypes();
					break;
				case 3:
					mc.getXTypeService().invalidate();
					break;
				case 4:
					mc.getRelationService().invalidate();
					break;
				case 5:
					mc.getServiceThingService().invalidate();
					break;
				default:
				    event.onEvent( mc );
					break;
			}
		}
	}
}
