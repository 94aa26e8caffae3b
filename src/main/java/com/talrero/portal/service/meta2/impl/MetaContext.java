/*
 * Holds access to one datasource and supplies the meta services that work on it. During init it
 * resolves the configured connection name through ConnectionManager into a datasource name, ID and
 * default flag, then lets BaseProvider initialize the components. Each component it initializes is
 * bound back to this context. Each service is cached in a field that is filled in one of three
 * ways: by an OSGi bind method, by a setter that a service calls on its own activation, or lazily
 * by the getter looking the component up by name. Class update events invalidate the XType
 * service, and isRemote derives from whether the connection is the default one.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IAccessService;
import com.talrero.portal.service.meta2.IAliasService;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaEventService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IMetaQueryService;
import com.talrero.portal.service.meta2.IMetaViewService;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.IScheduleService;
import com.talrero.portal.service.meta2.IServiceThingService;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.ITypeService;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.IWatchService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.sql.SQLException;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle access to a particular datasource
 */
@Component(service = {IMetaContext.class, IComponentProvider.class}, property = {
		"name:String=default",
		"connection:String=default",
		"configFile:String=config:/metaServices.xml"}, immediate = true)
public class MetaContext extends BaseProvider implements IMetaContext
{
	private Logger logger = LoggerFactory.getLogger( getClass() );

	// XPath query that selects only service elements whose enabled attribute is 'true';
	// getComponentQueryString returns it.
	public static final String META_SERVICE_QUERY = "/Services/service[@enabled='true']"; //$NON-NLS-1$

	/////////////////////////////////////////////////////
	// referenced services
	//

	@Reference
	protected void bindEventSystem( IEventContainerSupport eventSystem )
	{
		// Only logs; as a mandatory OSGi reference it keeps this component from activating until
		// an event system is available.
		if( logger.isTraceEnabled() )
		{
			logger.trace( "Bound IEventContainerSupport" ); //$NON-NLS-1$
		}
	}

	@Reference
	protected void bindUserService( IUserService userSvc )
	{
		if( logger.isTraceEnabled() )
		{
			logger.trace( "Bound IThingService" ); //$NON-NLS-1$
		}
		// The bound service is pointed at this context before it is cached, so its own lookups go
		// through here.
		userSvc.setMetaContext( this );
		userService = userSvc;
	}

	@Reference
	protected void bindThingService( IThingService thingSvc )
	{
		if( logger.isTraceEnabled() )
		{
			logger.trace( "Bound IThingService" ); //$NON-NLS-1$
		}
		// Same order as the user service: attach the context first, then cache it so
		// getThingService skips the name lookup.
		thingSvc.setMetaContext( this );
		thingService = thingSvc;
	}

	@Reference
	protected void bindMetaQueryService( IMetaQueryService mQuerySvc )
	{
		if( logger.isTraceEnabled() )
		{
			logger.trace( "Bound IMetaQueryService" ); //$NON-NLS-1$
		}
		// Once cached here, getQueryService returns this instance without calling getComponent.
		mQuerySvc.setMetaContext( this );
		queryService = mQuerySvc;
	}

	///////////////////////////////////////////////////////
	// OSGi component lifecycle methods
	//
	@Override
	@Activate
	protected void activate( Map<String,Object > config ) throws InitializationException
	{
		// Delegates activation to BaseProvider with the OSGi configuration map.
		super.activate( config, false, false);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	///////////////////////////////////////////////////////
	// IComponent overrides
	//

	@Override
	public void init( IComponentData data, String phase ) throws InitializationException
	{
		try
		{
			// Any other phase does nothing at all, and super.init is also skipped.
			if( "services".equals( phase ) || "DataPhaseOne".equals( phase ) ) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// The property holds a connection name. It is resolved to connection info, and an
				// unknown name aborts init with an InitializationException.
				datasource = ( String ) ( data.getProperties().get( "connection" ) ); //$NON-NLS-1$
				//assuming this is a connection name and not directly the ID, resolve it here
				IConnectionInfo info = ConnectionManager.getConnInfo( datasource );
				if( info == null )
				{
					throw new InitializationException( Service.class, "POP.004.0015", new Object[]
					{ datasource }, 1 );
				}
				// These are filled before super.init so anything it triggers sees the resolved ID,
				// flag and name; datasource is replaced by the name the connection info reports.
				datasourceID = info.getID();
				isDefault = info.getDefault();
				datasource = info.getName();

				super.init( data, phase );
			}
		}
		catch( PortalException e )
		{
			// A PortalException from the lookup or from super.init is rewrapped so callers only
			// see InitializationException.
			throw new InitializationException( e, 1 );
		}
	}

	@Override
	public void onSynchronousEvent( IClassUpdateEvent ev )
	{
		// The first event may trigger the lazy lookup of the XType service; only the listed class
		// names are invalidated.
		getXTypeService().invalidateClasses( ev.getClassNames() );
	}

	/**
	 * Initializes a given component and attaches it to this context.
	 */
	@Override
	protected IComponent initComponent( final IComponentData componentData, final String phase ) throws PortalException, InitializationException
	{
		logger.info( "Initializing " + componentData.getComponentClassName() ); //$NON-NLS-1$
		// Every component this provider initializes must implement IMetaComponent, or the cast
		// throws ClassCastException.
		IMetaComponent comp = (IMetaComponent) super.initComponent( componentData, phase );

		// This also replaces any context the component held before.
		comp.setMetaContext( this ); // careful - this will be called any time a new service is inited
		return comp;
	}

	@Override
	public String getComponentQueryString()
	{
		return META_SERVICE_QUERY;
	}

	@Override
	public ISqlWorker createWorker() throws SQLException
	{
		// Workers are created from the resolved datasource name, not from the numeric ID.
		return DataManager.createWorker( datasource );
	}

	// Resolved connection name, set in init; getURI and createWorker build on it.
	String datasource;
	int datasourceID;
	// True only for the default connection; isRemote returns its negation.
	boolean isDefault = false;

	// Service caches: each stays null until a bind method, a setter or the first getter call fills
	// it.
	IThingIDService thingIDService = null;
	IThingService thingService = null;
	IXTypeService xtypeService = null;
	ITypeService typeService = null;
	IMetaQueryService queryService = null;
	IMetaViewService viewService = null;
	IMetaEventService eventService = null;
	IUserService userService = null;
	IWatchService watchService = null;
	IServiceThingService serviceThingService = null;
	IRelationService relationService = null;
	IAccessService accessService = null;
	IDBOStorageService managedDBOService = null;
	ISubscriptionService subscriptionService = null;
	IScheduleService scheduleService = null;
	IAliasService aliasService = null;
	IMetaComponent metadataService = null;

	@Override
	public String getDatasource()
	{
		return datasource;
	}

	@Override
	public int getDatasourceID()
	{
		return datasourceID;
	}

	public IThingID getServiceID() throws MetaException
	{
		// Connection info is looked up again on each call; a name that no longer resolves fails
		// here with NullPointerException.
		return ConnectionManager.getConnInfo( datasource ).getServiceID( this );
	}

	public IMetaManager getManager()
	{
		// Assumes the provider that owns this context is an IMetaManager.
		return (IMetaManager) m_componentProvider;
	}

	@Override
	public boolean isRemote()
	{
		return !isDefault;
	}

	@Override
	public IAccessService getAccessService() {
		// Lazy lookup: the first call fetches the component by name and caches it. A null result
		// is not cached, so the next call looks it up again.
		if (accessService == null) {
			accessService = (IAccessService)getComponent( "Access Service" ); //$NON-NLS-1$
		}
		return accessService;
	}

	// Logs the change at trace level; passing null clears the cache, so the next getter call goes
	// back to the name lookup.
	protected void setAccessService(IAccessService accessService) {
		if (accessService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IAccessService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IAccessService" ); //$NON-NLS-1$
			}
		}
		this.accessService = accessService;
	}

	@Override
	public IDBOStorageService getDBOStorageService() {
		if (managedDBOService == null) {
			// Same lazy lookup, under the name "DBO Storage Service".
			managedDBOService = (IDBOStorageService)getComponent( "DBO Storage Service" ); //$NON-NLS-1$
		}
		return managedDBOService;
	}

	// Public, unlike most setters here, but with the same trace logging and null-clears-cache
	// behaviour.
	public void setDBOStorageService(IDBOStorageService managedDBOService) {
		if (managedDBOService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IDBOStorageService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IDBOStorageService" ); //$NON-NLS-1$
			}
		}
		this.managedDBOService = managedDBOService;
	}

	public IMetaComponent getLegacyMetadataService()
	{
		if( metadataService == null )
		{
			// The legacy service is only known as an IMetaComponent, so callers get no narrower
			// type.
			metadataService = (IMetaComponent) getComponent( "Legacy Service" );
		}
		return metadataService;
	}

	protected void setLegacyMetadataService(IMetaComponent metadataService) {
		if (metadataService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IMetaComponent" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IMetaComponent" ); //$NON-NLS-1$
			}
		}
		this.metadataService = metadataService;
	}

	@Override
	public IMetaEventService getMetaEventService() {
		if (eventService == null) {
			// Normally already set, because MetaEventService registers itself through
			// setMetaEventService on activation and clears it on deactivation.
			eventService = (IMetaEventService)getComponent( "Event Service" ); //$NON-NLS-1$
		}
		return eventService;
	}

	// MetaEventService calls this with itself on activate and with null on deactivate.
	protected void setMetaEventService(IMetaEventService eventService) {
		if (eventService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IMetaEventService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IMetaEventService" ); //$NON-NLS-1$
			}
		}
		this.eventService = eventService;
	}

	@Override
	public IMetaQueryService getQueryService() {
		if (queryService == null) {
			// Reached only if bindMetaQueryService has not run or the cache was cleared.
			queryService = (IMetaQueryService)getComponent( "Query Service" ); //$NON-NLS-1$
		}
		return queryService;
	}

	protected void setQueryService(IMetaQueryService queryService) {
		if (queryService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IMetaQueryService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IMetaQueryService" ); //$NON-NLS-1$
			}
		}
		this.queryService = queryService;
	}

	@Override
	public IRelationService getRelationService() {
		if (relationService == null) {
			// Used by MetaEventService to invalidate relations when a remote event with ID 4
			// arrives.
			relationService = (IRelationService)getComponent( "Relation Service" ); //$NON-NLS-1$
		}
		return relationService;
	}

	protected void setRelationService(IRelationService relationService) {
		if (relationService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IRelationService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IRelationService" ); //$NON-NLS-1$
			}
		}
		this.relationService = relationService;
	}

	@Override
	public IThingIDService getThingIDService() {
		if (thingIDService == null) {
			// Looked up under "ThingID Service"; the name must match the component's configured
			// name exactly.
			thingIDService = (IThingIDService)getComponent( "ThingID Service" ); //$NON-NLS-1$
		}
		return thingIDService;
	}

	protected void setThingIDService(IThingIDService thingIDService) {
		if (thingIDService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IThingIDService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IThingIDService" ); //$NON-NLS-1$
			}
		}
		this.thingIDService = thingIDService;
	}

	@Override
	public IThingService getThingService() {
		if (thingService == null) {
			// Normally filled by bindThingService, so this lookup runs only after the cache was
			// cleared.
			thingService = (IThingService)getComponent( "Thing Service" ); //$NON-NLS-1$
		}
		return thingService;
	}

	protected void setThingService(IThingService thingService) {
		if (thingService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IThingService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IThingService" ); //$NON-NLS-1$
			}
		}
		this.thingService = thingService;
	}

	@Override
	public ITypeService getTypeService() {
		if (typeService == null) {
			// The type service is invalidated from MetaEventService on remote events with ID 2.
			typeService = (ITypeService)getComponent( "Type Service" ); //$NON-NLS-1$
		}
		return typeService;
	}

	protected void setTypeService(ITypeService typeService) {
		if (typeService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set ITypeService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset ITypeService" ); //$NON-NLS-1$
			}
		}
		this.typeService = typeService;
	}

	@Override
	public IUserService getUserService() {
		if (userService == null) {
			// bindUserService usually fills this first; MetaComponent.checkUserID depends on it
			// through getUserService.
			userService = (IUserService)getComponent( "User Service" ); //$NON-NLS-1$
		}
		return userService;
	}
	protected void setUserService(IUserService userService) {
		if (userService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IUserService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IUserService" ); //$NON-NLS-1$
			}
		}
		this.userService = userService;
	}
	@Override
	public IMetaViewService getViewService() {
		if (viewService == null) {
			// Same lazy pattern; no bind method exists for the view service, so the first call
			// does the lookup.
			viewService = (IMetaViewService)getComponent( "View Service" ); //$NON-NLS-1$
		}
		return viewService;
	}
	protected void setViewService(IMetaViewService viewService) {
		if (viewService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IMetaViewService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IMetaViewService" ); //$NON-NLS-1$
			}
		}
		this.viewService = viewService;
	}
	@Override
	public IXTypeService getXTypeService() {
		if (xtypeService == null) {
			// onSynchronousEvent and MetaEventService (event ID 3) both reach the XType service
			// through this getter.
			xtypeService = (IXTypeService)getComponent( "XType Service" ); //$NON-NLS-1$
		}
		return xtypeService;
	}

	protected void setXTypeService(IXTypeService xtypeService) {
		if (xtypeService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IXTypeService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IXTypeService" ); //$NON-NLS-1$
			}
		}
		this.xtypeService = xtypeService;
	}
	@Override
	public IServiceThingService getServiceThingService() {
		if (serviceThingService == null) {
			// Invalidated by MetaEventService on remote events with ID 5.
			serviceThingService = (IServiceThingService)getComponent( "Service Thing Service" ); //$NON-NLS-1$
		}
		return serviceThingService;
	}
	protected void setServiceThingService(IServiceThingService serviceThingService) {
		if (serviceThingService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IServiceThingService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IServiceThingService" ); //$NON-NLS-1$
			}
		}
		this.serviceThingService = serviceThingService;
	}

	// Same lazy pattern as the others, under the name "Watch Service".
	public IWatchService getWatchService() {
		if (watchService == null) {
			watchService = (IWatchService)getComponent( "Watch Service" ); //$NON-NLS-1$
		}
		return watchService;
	}

	protected void setWatchService(IWatchService watchService) {
		if (watchService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IWatchService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IWatchService" ); //$NON-NLS-1$
			}
		}
		this.watchService = watchService;
	}

	@Override
	public ISubscriptionService getSubscriptionService() {
		if (subscriptionService == null) {
			// The cast is to the subscription package's interface; a component of another type
			// under this name fails with ClassCastException.
			subscriptionService = (ISubscriptionService)getComponent( "Subscription Service" ); //$NON-NLS-1$
		}
		return subscriptionService;
	}

	// Public, like setDBOStorageService; null clears the cache.
	public void setSubscriptionService(ISubscriptionService subscriptionService) {
		if (subscriptionService != null) {
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set ISubscriptionService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset ISubscriptionService" ); //$NON-NLS-1$
			}
		}
		this.subscriptionService = subscriptionService;
	}

	@Override
	public IScheduleService getScheduleService() {
		if( scheduleService == null )
		{
			// Same lazy pattern, under the name "Schedule Service".
			scheduleService = ( IScheduleService ) getComponent( "Schedule Service" ); //$NON-NLS-1$
		}
		return scheduleService;
	}

	protected void setScheduleService( IScheduleService scheduleService )
	{
		if( scheduleService != null )
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IScheduleService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IScheduleService" ); //$NON-NLS-1$
			}
		}
		this.scheduleService = scheduleService;
	}

	public IAliasService getAliasService()
	{
		if( aliasService == null )
		{
			// Same lazy pattern, under the name "Alias Service".
			aliasService = ( IAliasService ) getComponent( "Alias Service" ); //$NON-NLS-1$
		}
		return aliasService;
	}

	protected void setAliasService( IAliasService aliasService )
	{
		if( aliasService != null )
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Set IAliasService" ); //$NON-NLS-1$
			}
		}
		else
		{
			if( logger.isTraceEnabled() )
			{
				logger.trace( "Unset IAliasService" ); //$NON-NLS-1$
			}
		}
		this.aliasService = aliasService;
	}

	//////////////////////////////////////////////
	// Impl details
	//
	@Override
	public IURI getURI()
	{
		// Built once from the datasource name, for example "/meta/default"; later changes to
		// datasource do not change a URI that is already cached.
		if( uri == null )
		{
			uri = new URI( "/meta/" + datasource ); //$NON-NLS-1$
		}
		return uri;
	}
	private IURI uri = null;
}
