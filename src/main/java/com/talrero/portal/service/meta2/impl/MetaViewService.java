/*
 * Offers factories for thing list views and paging cookies as an OSGi service tied to the meta
 * context named default. The context is injected through a static reference before activation.
 * Activation then registers this service with that context and runs the inherited init for the
 * services phase, and deactivation withdraws the registration before shutdown.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaViewService;
import com.talrero.portal.service.meta2.view.IThingListView;
import com.talrero.portal.service.meta2.view.impl.ThingListCookie;
import com.talrero.portal.service.meta2.view.impl.ThingListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View service for the Meta Context
 */
@Component(
        service = { IMetaViewService.class, IMetaComponent.class },
        property = { "name:String=View Service", "metaContext:String=default"},
        immediate = true)
public class MetaViewService extends MetaComponent implements IMetaViewService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
	public MetaViewService() {
		super();
	}
	
    // The target filter accepts only a context whose name property is default. As a mandatory
    // static reference, it delays activation until such a context exists and deactivates this
    // component if that context goes away.
    @Reference(target = "(name=default)")
    protected void bindMetaContext(IMetaContext metaContext) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IMetaContext(name=default)");
        }
        setMetaContext(metaContext);
    }

    protected void unbindMetaContext(IMetaContext metaContext) {
        if (logger.isTraceEnabled()) {
            logger.trace("Unbound IMetaContext(name=default)");
        }
        setMetaContext(null);
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
        ((com.talrero.portal.service.meta2.impl.MetaContext)getMetaContext()).setViewService(this);
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        init(data, "services");
    }

    @Override
    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        ((com.talrero.portal.service.meta2.impl.MetaContext)getMetaContext()).setViewService(null);
        shutdown();
    }

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.IMetaViewService#createThingListView()
	 */
	@Override
	public IThingListView createThingListView() {
		// Returns a new view on every call; nothing is cached or shared between callers.
		return new ThingListView();
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.IMetaViewService#createCookie()
	 */
	@Override
	public IPagingCookie createCookie() {
		// Returns a new cookie on every call, so each caller tracks its own paging state.
		return new ThingListCookie();
	}

}
