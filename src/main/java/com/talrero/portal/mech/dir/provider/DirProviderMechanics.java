/*
 * Base for directory-provider mechanics that keeps one IDirService per provider item, created
 * lazily by the subclass's newInstance and cached in a map keyed by IThingID. Updating or deleting
 * an item shuts down and drops its cached service, so the next lookup rebuilds it, and a matching
 * DirServiceEvent is raised. Between init and shutdown it also listens for DirServiceEvents not
 * marked local. Under the same lock used for lookups, it discards the affected service and may
 * rebuild and initialize it.
 */
package com.talrero.portal.mech.dir.provider;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.IDirServiceEvent;
import com.talrero.portal.event.dir.impl.DirServiceEvent;
import com.talrero.portal.event.dir.impl.DirSystemObjRefreshEvent;
import com.talrero.portal.mech.dir.impl.DirServiceMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.factory.IDirServiceFactory;
import com.talrero.portal.service.dir.impl.DirPagingCookie;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * Implements mechanics for directory providers
 */
public abstract class DirProviderMechanics extends DirServiceMechanics implements IDirServiceFactory, IDirServiceEvent.IListener {
	
	private Logger logger = LoggingUtils.getLogger(this.getClass(), "directory", "mechanics");
	
    /**
     * Cache of live services. Entries are added only by createInstance and removed only by
     * releaseInstance, which also shuts the service down.
     */
    protected Map<IThingID, IDirService> m_directoryServiceMap = new ConcurrentHashMap<IThingID, IDirService>();
    /**
     * Guards the lookup-then-create in getDirServiceInstance and the release-and-rebuild in
     * onEvent, so the two never interleave.
     */
    private Lock mapLock = new ReentrantLock();

    protected abstract IDirService newInstance(IThingID thingID) throws PortalException;

	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		// Declarative Services binds the event system here; the method only prints a message and
		// keeps no reference.
		System.out.println("Bound EventSystem!");
	}

	@Override
    public void init(IComponentData componentData, String phase)
        throws InitializationException
    {
        super.init(componentData, phase);
        IDirServiceEvent.Listeners.add(this);
    }
    
	@Override
    public void shutdown() {
        super.shutdown();
        IDirServiceEvent.Listeners.remove(this);
        m_directoryServiceMap = null;
    }

	@Override
    public void delete(IThingID itemId) throws PortalException {
        releaseInstance(itemId);
        super.delete(itemId);
    }

	@Override
    public DifferenceMap updateProperties(IThingID itemId, IThingID userId, Map<String, ? extends Object> properties, Locale locale) throws PortalException {
        // Properties are written through the basic mechanics rather than the superclass. The
        // cached service is released only afterwards, so a lookup after this builds a service from
        // the new values.
        IBasicMechanics basicMechanics = (IBasicMechanics)getManager().getMechanics("basic");
        DifferenceMap differenceMap = basicMechanics.updateProperties(itemId, userId, properties, locale);
        releaseInstance(itemId);
        return differenceMap;
    }
	
	@Override
	public void fireUpdatePropertiesEvent(IThingID itemId, IThingID userId, int status, DifferenceMap differences)
            throws PortalException {
		super.fireUpdatePropertiesEvent(itemId, userId, status, differences);
		// Action 0 marks an update; when onEvent receives one of these that is not local, it
		// rebuilds the service.
		new DirServiceEvent(0, itemId).raise();
    }

	@Override
	public void fireDeleteEvent(IThingID itemId, IThingID containerId, IThingID userId, int status) throws PortalException
	{
		super.fireDeleteEvent(itemId, containerId, userId, status);
		// Action 2 marks a deletion; onEvent releases the service for it without rebuilding.
		new DirServiceEvent(2, itemId).raise();
	}

	@Override
    protected IPagingCookie createPagingCookie(IThingID thingId) throws PortalException {
        return new DirPagingCookie(thingId);
    }

	@Override
    public IDirService getDirServiceInstance(IThingID thingID) throws PortalException {
        try {
			mapLock.lock();
			IDirService dirService = m_directoryServiceMap.get(thingID);
			// Only a miss creates an instance and raises the refresh event; a hit returns the
			// cached service unchanged.
			if (dirService == null) {
				dirService = createInstance(thingID);
			}
			return dirService;
		} finally {
			mapLock.unlock();
		}
    }

    protected void releaseInstance(IThingID itemId) {
		// A missing entry does nothing; a present one is removed first and then shut down.
		Optional.ofNullable(m_directoryServiceMap.remove(itemId)).ifPresent(e->e.shutdown());
    }
    
    protected Map<IThingID, IDirService> getDirectoryServiceMap() {
        return m_directoryServiceMap;
    }
    
    protected void fireRefreshEvent(IThingID itemID) {
		new DirSystemObjRefreshEvent(0, itemID).raise();
	}
    
    public void onEvent(IDirServiceEvent ev) {
    	if(!ev.isLocalEvent()) {
    		IThingID thingID = ev.getDirServiceID();
    		// Only IDs with more than two segments whose third segment equals this component's
    		// name are handled; all others are ignored.
    		if (thingID.getSize() <= 2 || !getComponentName().equals(thingID.getSegment(2)))
    			return;
    		try {
    			mapLock.lock();
    			releaseInstance(thingID);
    			// The thing cache for the item is flushed, so a rebuilt service reads fresh data.
    			thingID.getMetaContext().getThingService().flushCache(thingID);
    			if(ev.getDirServiceAction() == 0) {
    				IDirService dirService = createInstance(thingID);
					// A freshly built service is initialized through the DirSystem when it is not
					// yet initialized for the current portal state.
					if (!dirService.isInitialized(PortalSystem.getState()))
						((DirSystem)getDirSystem()).initDirComponent(dirService, thingID);
					// String.valueOf turns a missing property into the text null, which
					// parseBoolean reads as false, so the log says disabled; only true, in any
					// letter case, gives enabled.
					String serviceEnabled = String.valueOf(dirService.getDirConfig().getProperty("serviceEnabled"));
    	            String status = Boolean.parseBoolean(serviceEnabled) ? "enabled" : "disabled";
    				
    	            logger.info("Directory Service '" + dirService.getDirConfig().getDirectoryName() + "' is " + status);
				}
    			
    		} catch(PortalException e) {
    			// Failures are logged and swallowed, and the finally block still releases the
    			// lock.
    			logger.warn(e.getMessage(), e);
    		} finally {
    			mapLock.unlock();
    		}
    	}
	}

	private IDirService createInstance(IThingID thingID) throws PortalException {
		IDirService dirService = newInstance(thingID);
		m_directoryServiceMap.put(thingID, dirService);
		// The refresh event is raised only after the new service is stored in the map.
		fireRefreshEvent(thingID);
		return dirService;
	}
}
