package com.talrero.portal.system.impl;

import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IURIResolver;
import com.talrero.portal.system.IURIResolverTracker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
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
 * This tracker keeps track of uri resolver references together with their service ranking.
 * Whenever a resolver is bound or unbound and the PortalSystem is active, the resolvers
 * ordered by ranking are handed to the PortalSystem.
 */
@Component(
		service = IURIResolverTracker.class, 
		property = "name:String=uriResolverTracker",
		immediate=true
)
public class URIResolverTracker implements IURIResolverTracker {
	// private logger
	// ====================================================================================================
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	// private members
	// ====================================================================================================
	private Map<IURIResolver, Integer> resolversMap = new HashMap<IURIResolver, Integer> ();

	// component lifecycle methods
	// ====================================================================================================
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		if(logger.isInfoEnabled()) {
			logger.info("Activating service");
		}
	}

	@Deactivate
	protected void deactivate() {
		if(logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}
		// Dropping every entry on deactivate means a later activation starts empty and is refilled
		// only by fresh bind calls.
		this.resolversMap.clear();
	} // end deactivate
	
	/**
	 * Dynamic, multiple reference: binds and unbinds can arrive at any time after activation, so
	 * each one rebuilds the ordered array.
	 */
	@Reference(policy=ReferencePolicy.DYNAMIC, cardinality=ReferenceCardinality.MULTIPLE)
	protected void bindURIResolver(IURIResolver service, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		
		if(logger.isTraceEnabled()) {
			logger.trace("Bound IURIResolver: {}", componentName);
		}
		
		// A resolver with no "service.ranking" property ranks 0; binding the same service object
		// again only replaces its ranking.
		int serviceRanking = MapUtils.getIntDef(config, "service.ranking", 0);
		this.resolversMap.put(service, serviceRanking);

		// if the Portal System service is currently in an active state, reset the uri resolvers
		PortalSystem ps = PortalSystem.getPortalSystem();
		// When no PortalSystem exists yet, the resolvers are only recorded here and are taken
		// later through getOrderedResolvers.
		if(ps != null) {
			IURIResolver resolvers[] = this.packResolvers();
			ps.setURIResolverServices(resolvers);
		}
	} // end bindURIResolver
	
	protected void unbindURIResolver(IURIResolver service, Map<String, Object> config) {
		String componentName = ComponentUtil.constructComponentKey(config);
		
		if(logger.isTraceEnabled()) {
			logger.trace("Unbound IURIResolver: {}", componentName);
		}
		
		this.resolversMap.remove(service);

		// if the Portal System service is currently in an active state, reset the uri resolvers
		PortalSystem ps = PortalSystem.getPortalSystem();

		// The array handed over is rebuilt without the removed service, so the PortalSystem never
		// keeps a stale resolver from here.
		if(ps != null) {
			IURIResolver resolvers[] = this.packResolvers();
			ps.setURIResolverServices(resolvers);
		}
	} // end unbindURIResolver

	// public methods
	// ====================================================================================================
	@Override
	public IURIResolver[] getOrderedResolvers() {
		IURIResolver resolvers[] = this.packResolvers();
		return resolvers;
	}
	
	// protected 
	// ====================================================================================================
	// Helper method.  Returns the uri resolvers sorted by descending service ranking
	protected IURIResolver[] packResolvers() {
		List<IURIResolver> resolversList=new ArrayList<>();
		if (this.resolversMap!=null) {
			resolversList.addAll(this.resolversMap.keySet());
			// Sorting by descending ranking: rankings 10, 0 and -5 come out in that order; equal
			// rankings keep the map's unordered key order.
			Collections.sort(resolversList, new Comparator<IURIResolver>() {
				@Override
				public int compare(IURIResolver r1, IURIResolver r2) {
					Integer ranking1 = resolversMap.get(r1);
					Integer ranking2 = resolversMap.get(r2);
					// Arguments are swapped on purpose to get descending order; every listed key
					// comes from the map, so both rankings are non-null.
					return ranking2.compareTo(ranking1);
				}
			});
		}
		// An empty map yields an empty array, never null.
		return resolversList.toArray(new IURIResolver[resolversList.size()]);
	}
	

} // end URIResolverTracker
