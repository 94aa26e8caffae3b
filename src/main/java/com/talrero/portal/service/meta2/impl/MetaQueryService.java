/*
 * Exposes the query helpers of one meta context as an OSGi service. Activation wraps the component
 * configuration and runs the inherited init for the services phase, and deactivation calls
 * shutdown. Each getter builds its helper from the inherited mc on its first call and returns that
 * same instance on every later call.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaQueryService;
import com.talrero.portal.service.meta2.query.IDeletionInfo;
import com.talrero.portal.service.meta2.query.ISystemThingQuery;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.query.IThingDescQuery;
import com.talrero.portal.service.meta2.query.IThingFinder;
import com.talrero.portal.service.meta2.query.IThingRelationQuery;
import com.talrero.portal.service.meta2.query.impl.BaseContainerQuery;
import com.talrero.portal.service.meta2.query.impl.BaseDescQuery;
import com.talrero.portal.service.meta2.query.impl.BaseRelationQuery;
import com.talrero.portal.service.meta2.query.impl.DeletionInfo;
import com.talrero.portal.service.meta2.query.impl.SystemThingQuery;
import com.talrero.portal.service.meta2.query.impl.ThingFinder;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Query Interface for the Meta Context
 */
@Component(
        service = { IMetaQueryService.class, IMetaComponent.class },
        property = { "name:String=Query Service", "metaContext:String=default"},
        immediate = true)
public class MetaQueryService extends MetaComponent implements IMetaQueryService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

	public MetaQueryService() {
		super();
	}

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
        // The config map is wrapped in OsgiServiceComponentData so that the inherited init, which
        // takes IComponentData, can run for the services phase exactly as it does for
        // provider-created components.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        init(data, "services");
    }

    @Override
    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        shutdown();
    }

	// These helper fields start null and are each filled once. A helper receives the value mc had
	// at the first call, so it stays tied to that context even if mc is set or changed afterwards.
	IThingFinder tf = null;
	IDeletionInfo di;
	IThingRelationQuery trq;
	IThingContainerQuery tcq;
	IThingDescQuery tdq;
	ISystemThingQuery stq;
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.IMetaQueryService#getThingFinder()
	 */
	@Override
	public IThingFinder getThingFinder() {
		if(tf == null) {
			tf = new ThingFinder(mc);
		}
		return tf;
	}	
	
	// Follows the same lazy pattern: a DeletionInfo is built for mc on the first call and the same
	// instance is returned after that.
	public IDeletionInfo getDeletionInfo() {
		if(di == null) {
			di = new DeletionInfo(mc);
		}
		return di;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.IMetaQueryService#getRelationQuery()
	 */
	@Override
	public IThingRelationQuery getRelationQuery() {
		if(trq == null) {
			trq = new BaseRelationQuery(mc);
		}
		return trq;	
	}
		
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.IMetaQueryService#getContainerQuery()
	 */
	@Override
	public IThingContainerQuery getContainerQuery() {
		if(tcq == null) {
			tcq = new BaseContainerQuery(mc);
		}
		return tcq;
	}	
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.IMetaQueryService#getDescQuery()
	 */
	@Override
	public IThingDescQuery getDescQuery() {
		if(tdq == null) {
			tdq = new BaseDescQuery(mc);
		}
		return tdq;		
	}

    @Override
    public ISystemThingQuery getSystemThingQuery() {
    		if(stq == null) {
    			// Like the other getters, the system thing query is created once and then cached.
    			stq = new SystemThingQuery(mc);
    		}
    		return stq;	
    }		

}
