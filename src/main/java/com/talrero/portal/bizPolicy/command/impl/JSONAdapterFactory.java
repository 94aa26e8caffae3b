package com.talrero.portal.bizPolicy.command.impl;

import com.talrero.portal.bizPolicy.command.IJSONAdapter;
import com.talrero.portal.bizPolicy.command.IJSONAdapterFactory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = { IJSONAdapterFactory.class })
public class JSONAdapterFactory implements IJSONAdapterFactory {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private ServiceTracker<IJSONAdapter, IJSONAdapter> adapterTracker = null ;

	/**
	 * 
	 * Activate this service
	 * 
	 * @param bundleContext
	 *            the bundle context for this service
	 * 
	 */
	@Activate
	protected void activate(BundleContext bundleContext) {
		if (logger.isInfoEnabled()) {
			logger.info("Activating service");
		}
		// The tracker follows every registered adapter service with no filter and must be open
		// before adapt or getSchemaFields run.
		this.adapterTracker = new ServiceTracker<IJSONAdapter, IJSONAdapter>(
				bundleContext, IJSONAdapter.class, null);
		this.adapterTracker.open();
	}

	/**
	 * 
	 * Deactivate this service
	 * 
	 */
	@Deactivate
	protected void deactivate() {
		if (logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}

		// Calls after deactivation find a null tracker and fail with a NullPointerException.
		if (this.adapterTracker != null) {
			this.adapterTracker.close();
			this.adapterTracker = null;
		}
	}

	/**
	 * Takes an object and finds an appropriate IJSONAdapter for it.
	 * 
	 * @param adaptableObject
	 *            the object to be adapted
	 * @return the adapted object
	 */
	@Override
	public Object adapt(final Object adaptableObject) throws Exception {
		Object adaptedObject = null;
		// A null input is returned as null without consulting any adapter.
		if (adaptableObject == null) {
			return adaptedObject;
		}
		ServiceReference<IJSONAdapter>[] references = this.adapterTracker
				.getServiceReferences();
		// Sort the references by service.ranking
		if (references != null) {
			// Sorts by descending service ranking, treating a missing ranking as 0, so
			// higher-ranked adapters are asked first; for example rankings 5, absent and -1 are
			// tried in that order.
			Arrays.sort(references, new Comparator<ServiceReference<IJSONAdapter>>() {
				public int compare(ServiceReference<IJSONAdapter> r1,
						ServiceReference<IJSONAdapter> r2) {
					Object o1 = r1.getProperty(Constants.SERVICE_RANKING);
					Object o2 = r2.getProperty(Constants.SERVICE_RANKING);
					// a missing ranking counts as the default ranking 0
					return (o1 == null && o2 == null) ? 0
							: ((Comparable) (o2 == null ? Integer.valueOf(0) : o2))
									.compareTo(o1 == null ? Integer.valueOf(0) : o1);
				}
			});
			// We have serviceReferences iterate through them to get the
			// IJSONAdapter services
			for (ServiceReference<IJSONAdapter> adapterRef : references) {
				IJSONAdapter adapter = this.adapterTracker.getService(adapterRef);
				// Ask the adapter to adapt the object
				if (adapter != null) {
					// The first adapter returning non-null wins; the factory is passed along so
					// adapters can adapt nested values.
					adaptedObject = adapter.adapt(adaptableObject, this);
					if (adaptedObject != null) {
						break;
					}
				}
			}
		}
		if (adaptedObject == null) {
			// With no adapter willing, the object is returned unchanged, so the result is never
			// null for non-null input.
			adaptedObject = adaptableObject;
		}
		return adaptedObject;
	}
	
	/**
	 * Takes a Class and returns the schema fields that describe to that class
	 * @param clazz the class to be evaluated
	 * @param schemasMap the map of schemas that are used for JSON evaluation
	 * @param usedSchemaNamesMap	map of schema names used in the schemasMap.
	 * @return the schema fields that describe the class
	 * @throws Exception
	 */
	public Map<String, Object> getSchemaFields(final Class<?> clazz,
			final Map<String, Object> schemasMap,
			final Map<String, Class<?>> usedSchemaNamesMap) throws Exception {
		Map<String, Object> fields = null;
		// A null class yields null fields.
		if (clazz == null) {
			return fields;
		}
		ServiceReference<IJSONAdapter>[] references = this.adapterTracker
				.getServiceReferences();
		// Sort the references by service.ranking
		if (references != null) {
			Arrays.sort(references, new Comparator<ServiceReference<IJSONAdapter>>() {
				public int compare(ServiceReference<IJSONAdapter> r1,
						ServiceReference<IJSONAdapter> r2) {
					Object o1 = r1.getProperty(Constants.SERVICE_RANKING);
					Object o2 = r2.getProperty(Constants.SERVICE_RANKING);
					// a missing ranking counts as the default ranking 0
					return (o1 == null && o2 == null) ? 0
							: ((Comparable) (o2 == null ? Integer.valueOf(0) : o2))
									.compareTo(o1 == null ? Integer.valueOf(0) : o1);
				}
			});
			// We have serviceReferences iterate through them to get the
			// IJSONAdapter services
			for (ServiceReference<IJSONAdapter> adapterRef : references) {
				IJSONAdapter adapter = this.adapterTracker.getService(adapterRef);
				// Ask the adapter for the schema fields of the class
				if (adapter != null) {
					// The first adapter that gives non-null fields wins; if none does the result
					// is null, with no fallback.
					fields = adapter.getSchemaFields(clazz, schemasMap,
							this, usedSchemaNamesMap);
					if (fields != null) {
						break;
					}
				}
			}
		}
		return fields;
	}

}
