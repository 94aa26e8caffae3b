/*
 * Creates, finds, lists and removes service things of the meta model, as an OSGi component bound
 * to the default meta context. Service ids are cached in m_map under the service type joined to
 * the name. createService fills the cache directly. getServiceByName checks the cache first and on
 * a miss asks the database and caches the answer. removeService drops the key, destroys the thing
 * and fires refresh event 5, while invalidate and shutdown clear the whole cache. The list methods
 * always query through ResultSetUtil and never use the cache.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IServiceThingService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.IServiceThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service =
{ IServiceThingService.class, IMetaComponent.class }, property =
{ "name:String=Service Thing Service", "metaContext:String=default" }, immediate = true)
public class ServiceThingService extends MetaComponent implements IServiceThingService
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	// Each get, put and clear locks the map; keys join type and name with nothing between, so type
	// "ab" with name "c" and type "a" with name "bc" both give key "abc".
	private Map<String, IThingID> m_map = Collections.synchronizedMap(new HashMap<String, IThingID>(10));

	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaContext)
	{
		if (logger.isTraceEnabled())
		{
			logger.trace("Bound IMetaContext(name=default)");
		}
		setMetaContext(metaContext);
	}

	protected void unbindMetaContext(IMetaContext metaContext)
	{
		if (logger.isTraceEnabled())
		{
			logger.trace("Unbound IMetaContext(name=default)");
		}
		setMetaContext(null);
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Activating service");
		}
		((MetaContext) getMetaContext()).setServiceThingService(this);
		// Runs after the context has been given this service, then runs the services phase of
		// init.
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
		init(data, "services");
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Deactivating service");
		}
		((MetaContext) getMetaContext()).setServiceThingService(null);
		shutdown();
	}

	@Override
	public void shutdown()
	{
		m_map.clear();
		super.shutdown();
	}

	@Override
	public IThingID createService(String service_type, String name, IThingID parent, IThingID regAsID)
			throws MetaException
	{
		// Both ids are checked before anything is created.
		checkThingID(parent);
		checkThingID(regAsID);
		// The numeric xtype id of "service" is looked up and the thing is created by that id.
		int xtypeID = mc.getXTypeService().getXTypeID("service");
		IThingID id = mc.getThingService().createThing(xtypeID, parent, regAsID);
		IServiceThing serv = (IServiceThing) id.getThing();
		serv.setName(name);
		serv.setServiceType(service_type);
		// Caching here lets getServiceByName skip the stored procedure for services created
		// through this instance.
		m_map.put(service_type + name, id);
		return id;
	}

	@Override
	public IThingID getServiceByName(String type, String name) throws MetaException
	{
		String key = type + name;
		IThingID id = m_map.get(key);
		// On a miss, spGetServiceByName gets type and name and returns one INTEGER out value; the
		// id that Atomic.createValidThingId builds from it is cached and returned, and any failure
		// becomes MetaException.
		if (id == null)
		{
			try (ISqlWorker worker = mc.createWorker())
			{
				Object[] args = new Object[]
				{ type, name, };

				int[] types = new int[]
				{ java.sql.Types.INTEGER, };

				args = worker.executeQueryProcOut("spGetServiceByName", args, types);
				id = Atomic.createValidThingId("service", Atomic.getInt(args[0]), mc);
				m_map.put(key, id);
				logger.info("Caching service " + key);
			}
			catch (Exception e)
			{
				throw new MetaException(e);
			}
		}

		return id;
	}

	public IServiceThing getServiceThingFromID(IThingID rid)
	{
		return (IServiceThing) rid.getThing();
	}

	public IThingIDList getServiceIDs() throws MetaException
	{
		return ResultSetUtil.basicPagedThingList(0, -1, null, "spServiceList", mc);
	}

	@Override
	public IThingIDList getServiceIDs(String type) throws MetaException
	{
		return ResultSetUtil.basicPagedThingList(0, -1, new Object[]
		{ type, }, "spServiceListByType", mc);
	}

	public List<String> getServiceTypes() throws MetaException
	{
		// Always returns an empty immutable list, with no query.
		return Collections.emptyList();
	}

	public void removeService(IThingID svc) throws MetaException
	{
		IServiceThing serv = (IServiceThing) svc.getThing();
		if (serv == null)
		{
			// A missing thing returns without touching the cache or firing an event.
			return;
		}

		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		// Rebuilds the cache key from the stored service type and the name read in the system
		// locale's language.
		String key = serv.getServiceType() + serv.getName(gp.getPortalSystemLocale().getLanguage());
		m_map.remove(key);
		serv.destroy();

		// fire the event raising the refresh flag
		mc.getMetaEventService().fireRefreshEvent(5);
	}

	@Override
	public void invalidate()
	{
		// Only the cache is cleared, so the next getServiceByName for each key queries the
		// database again.
		m_map.clear();
	}

}
