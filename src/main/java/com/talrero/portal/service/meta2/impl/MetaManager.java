/*
 * Keeps the set of meta contexts and files each one twice: by component name in the inherited
 * m_components map and by datasource ID in a fixed-size array. Contexts arrive either through OSGi
 * service binding or through the inherited initComponent path, and both paths apply the same slot
 * and default rules. The last non-remote context registered becomes the default. The init phases
 * read that default context to set the portal system state, then initialize the MetaSystem
 * singleton. acquireURI routes a URI to the context named in its first segment, lookup resolves
 * thing IDs to things, and class-update events flush the thing cache of every registered context.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IClassUpdateEvent;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.storage.ITopic;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Meta Context manager.
 */
@Component(
        service = { IMetaManager.class, IComponentProvider.class },
        property = { "name:String=meta", "configFile:String=config:/metaContext.xml" },
        immediate = true)
public class MetaManager extends BaseProvider implements IMetaManager {

	// The logger is named after the runtime class, so a subclass logs under its own name.
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	public static final String META_CONTEXTS_QUERY = "/Contexts/Context[@enabled='true']";

	// The array has exactly this many slots and is indexed directly by datasource ID. Every
	// context's ID must therefore be 0 to 127; any other ID throws ArrayIndexOutOfBoundsException
	// on registration or lookup.
	public static final int METACONTEXT_MAX_ID = 128;
	private IMetaContext[] mcs = new IMetaContext[METACONTEXT_MAX_ID];
	// Starts at 0 and falls back to 0 when the default context unbinds, so getDefaultContext then
	// returns whatever slot 0 holds, which may be null.
	private int defaultID = 0;
	// Set only by setPortalSystemState and read by isBootstrapPhase.
	private boolean isBootstrap;
	
	public MetaManager() {
		super();
		initComponentsMap();
	}
	
	// A dynamic, multiple reference calls bind and unbind once per context as contexts appear and
	// leave while this component stays active. The config map holds the service properties that
	// the component key is built from.
	@Reference(
	        policy = ReferencePolicy.DYNAMIC,
	        cardinality = ReferenceCardinality.MULTIPLE)
	protected void bindMetaContext(IMetaContext service, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
        if (logger.isTraceEnabled()) {
        	logger.trace("Bound IMetaContext: {}", componentName);
        }
        // A context with no key, or whose key is not enabled, is ignored entirely: it is neither
        // stored nor given this provider.
        if (componentName == null || !isComponentEnabled(componentName)) {
        	return;
        }
		service.setComponentProvider(this);
		m_components.put(componentName, service);
		// A later context with the same ID overwrites the earlier one in the array. Each
		// non-remote context moves the default to its own slot, so the last one bound wins.
		mcs[service.getDatasourceID()] = service;
		if (!service.isRemote()) {
		    defaultID = service.getDatasourceID();
		}
	}
	protected void unbindMetaContext(IMetaContext service, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
        if (logger.isTraceEnabled()) {
        	logger.trace("Unbound IMetaContext: {}", componentName);
        }
		if (m_components != null) {
			// The two-argument remove drops the entry only while the name still maps to this exact
			// service, so a replacement already bound under the same name is kept.
			m_components.remove(componentName, service);
		}
		service.setComponentProvider(null);
		// The slot is cleared only if it still holds this context.
		int datasourceID = service.getDatasourceID();
		if (mcs[datasourceID] == service) {
			mcs[datasourceID] = null;
			// The default moves back to 0 only if it pointed at this slot. For example, with a
			// local default in slot 3 and a remote context in slot 5, unbinding slot 3 sets
			// defaultID to 0 rather than 5.
			if (!service.isRemote() && defaultID == datasourceID) {
			    defaultID = 0;
			}
		}
	}

	// A plain @Reference is mandatory and static, so this component is not activated until an
	// event container support and a thing service are both available.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) {
        	logger.trace("Bound IEventContainerSupport");
        }
        // binding only declares the dependency; nothing is stored
	}
	
    @Reference
    protected void bindThingService(IThingService thingService) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IThingService");
        }
        // binding only declares the dependency; nothing is stored
    }
    
	@Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config, true, false);
	}
	
	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	@Override
    public void init(IComponentData data, String phase) throws InitializationException {
        // Only the services and DataPhaseOne phases do any work; every other phase returns without
        // calling super.init.
        if ("services".equals(phase) || "DataPhaseOne".equals(phase)) {
        	super.init(data, phase);
            try {
                // setPortalSystemState dereferences the default context, so a context must be
                // registered at defaultID by this point. A PortalException from this block is
                // logged and rethrown as InitializationException.
                setPortalSystemState();
                //Initialize the metasystem class
                MetaSystem.getMetaSystem().init(data, phase);
            } catch (PortalException e) {
            	logger.warn(e.getMessage(), e);
                throw new InitializationException(e, 2);
            }
            logger.debug("MetaManager init complete");
    	}
	}
		
	@Override
	public String getComponentQueryString() {
		return META_CONTEXTS_QUERY;
	}
	
	@Override
	protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException, InitializationException {
		// Contexts created through the provider get the same slot and default handling as those
		// arriving through bindMetaContext.
		IMetaContext mc = (IMetaContext)super.initComponent(componentData, phase);
		mcs[mc.getDatasourceID()] = mc;
		if(!mc.isRemote()) {
    		defaultID = mc.getDatasourceID();
		}
		return mc;
	}
	
	@Override
	public IMetaContext getMetaContext(String datasource) {
		return (IMetaContext)getComponent(datasource);
	}
	
    @Override
    public IMetaContext getMetaContext(int datasourceID) {
        // There is no range check: an ID outside 0 to 127 throws, and an empty slot returns null.
        return mcs[datasourceID];
    }
	
    @Override
    public IMetaContext getDefaultContext() {
        return mcs[defaultID];
    }
    
    @Override
    public IComponent getDefaultComponent() throws PortalException {
        return getDefaultContext();
    }
    
    @Override
    public IURI acquireURI(String uri) throws PortalException {
        if (uri == null) {
            return null;
        }
        // segments is one more than the count StringTools.occurrencesOf returns for '/'. For
        // example, a count of 2 gives 3 segments, and the code then skips both early returns.
        int segments = StringTools.occurrencesOf(uri, '/', 1) + 1;
        if (segments == 1) {
            return getURI();
        }
        // Multiple system support
        String datasource = StringTools.getSegment(uri, "/", 1);
        IMetaContext metaContext = getMetaContext(datasource);
        if (metaContext == null) {
        	throw new PortalException(Service.class, "POP.004.0035");
        }
        if (segments == 2) {
        	return metaContext.getURI();
        }
        // With three or more segments the whole URI, not just its remainder, is passed to the
        // context's thing ID service.
        return metaContext.getThingIDService().createThingID(uri);
    }
    
    @Override
    public Object lookup(IURI objectURI) throws PortalException {
        // Thing IDs resolve themselves; every other URI goes to the BaseProvider lookup.
        if (objectURI instanceof IThingID) {
            return ((IThingID)objectURI).getThing();
        }
        return super.lookup(objectURI);
    }
	
    protected void setPortalSystemState() throws PortalException {
        IThingService thingService = getDefaultContext().getThingService();
        ITopic rootTopic = thingService.getRootTopic();
        String info = rootTopic.getInfo();
        // Empty root topic info selects state 1 and bootstrap mode; any other value selects state
        // 2.
        if(StringTools.isEmpty(info)) {
        	PortalSystem.setState(1);
        	isBootstrap = true;
        } else {
            PortalSystem.setState(2);
            isBootstrap = false;
        }
    }
	
	@Override
	public void onSynchronousEvent(IClassUpdateEvent ev) {
        // Events with a null or empty class-name array return before any context is touched.
        if(ev.getClassNames() == null || ev.getClassNames().length < 1) {
        	return;
        }
        Iterator<IComponent> it = m_components.values().iterator();
        while(it.hasNext()) {
	        // Every component in m_components is cast to IMetaContext, so the map must hold only
	        // contexts. Null contexts and contexts without a thing service are skipped.
	        IMetaContext metaContext = (IMetaContext)it.next();
	        if(metaContext != null) {
			    IThingService thingService = metaContext.getThingService();
			    if(thingService != null) {
			        logger.debug("MetaContext: Flush thing cache");
			        thingService.flushCacheForClasses(ev.getClassNames(), false);
			    }
	        }   
        }
    }
	
	// Reflects the last setPortalSystemState call and is false until one of the init phases has
	// run.
	public boolean isBootstrapPhase() {
		return isBootstrap;
	}
}
