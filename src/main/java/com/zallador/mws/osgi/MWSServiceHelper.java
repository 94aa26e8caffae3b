package com.zallador.mws.osgi;

import com.talrero.caf.common.StringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that resolve OSGi services through the bundle context of this class's own bundle.
 */
public class MWSServiceHelper {
	private static Logger logger = LoggerFactory.getLogger(MWSServiceHelper.class);
	private static final int DEFAULT_WAIT_TIME = 5; // in seconds
	
	/**
	 * This method is to lookup the given OSGi service and returns the first match. If waitTimeout is more than zero,
	 * it will try to lookup the service second time if the first try fails and the wait time is after waitTimeout >0
	 * @param clazz
	 * @param filter
	 *            - if it is null or empty String than it will not consider filter while looking up the service
	 * @param waitTimeout
	 *            - in seconds, if search for service attempt is failed then it will be after waitTimeout again just
	 *            once
	 * @return The Service which is first and current available
	 */
	public static <T> T lookupOSGIService(Class<T> clazz, String filter, int waitTimeout) {
		// A null list (lookup error) and an empty list (nothing found) both end in a null return.
		List<T> servicesList = lookupOSGIServices(clazz, filter, waitTimeout);	
		
		if(servicesList != null && !servicesList.isEmpty()){
			return servicesList.get(0); // returning the first service of the list
		}else{
			return null;
		}
	}
	
	/**
	 * This method is to lookup the given OSGi service and returns the first match.
	 * if the service is not available, it will try once against again by waiting 5seconds 
	 * @param clazz
	 * @return the first service of the list 
	 */
	public static <T> T lookupOSGIService(Class<T> clazz){
		return lookupOSGIService(clazz, null, DEFAULT_WAIT_TIME);
	}
	/**
	 * This method is to lookup the given OSGi service and returns the first match. If waitTimeout is more than zero,
	 * it will try to lookup the service second time if the first try fails and the wait time is after waitTimeout >0
	 * @param clazz
	 * @param waitTimeout
	 *            - in seconds, if search for service attempt is failed then it will be after waitTimeout again just
	 *            once
	 * @return the first service which is available
	 */
	public static <T> T lookupOSGIService(Class<T> clazz, int waitTimeout){
		return lookupOSGIService(clazz, null, waitTimeout);
	}
	
	/**
	 * This method is to lookup the given OSGi service which matches the both type <T> and filter and return them as a
	 * list. If waitTimeout is more than zero,it will try to lookup the service second time if the first try fails and
	 * the wait time is after waitTimeout >0
	 * @param <T>
	 * @param clazz
	 * @param filter
	 *            - if it is null or empty String than it will not consider filter while looking up the service
	 * @param waitTimeout
	 *            - in seconds, if search for service attempt is failed then it will be after waitTimeout again just
	 *            once
	 * @return the list of found services, or null if the lookup failed with an error
	 */
	public static <T> List<T> lookupOSGIServices(Class<T> clazz, String filter, int waitTimeout) {
		// Initialised to an empty list so the finally block never sees null, even if the lookup
		// throws before any assignment.
		List<ServiceReference<T>> serviceReferencesList = new ArrayList<ServiceReference<T>>();
		List<T> serviceList = new ArrayList<T>();
		BundleContext context = null;
		try {
			// FrameworkUtil.getBundle returns null outside an OSGi framework; the resulting
			// exception is caught below and the method returns null.
			Bundle bundle = FrameworkUtil.getBundle(MWSServiceHelper.class);
			context = bundle.getBundleContext();
			serviceReferencesList = getServiceReferencesList(clazz, filter, context);
			// Exactly one retry, and only when the timeout is positive; with the default of 5 the
			// caller blocks for up to 5 seconds.
			if (serviceReferencesList.isEmpty() && waitTimeout > 0) {
				TimeUnit.SECONDS.sleep(waitTimeout);
				logger.info("retrying to get OSGI service for" + clazz.getCanonicalName() + " is after " + waitTimeout + "s");
				serviceReferencesList = getServiceReferencesList(clazz, filter, context);
			}
			if (!serviceReferencesList.isEmpty()) {
				// we are fetching the services from all service references
				for (int i = 0; i < serviceReferencesList.size(); i++) {
					// Each service object is obtained here and then released in finally, so
					// callers hold service objects whose usage count has already been decremented.
					serviceList.add(context.getService(serviceReferencesList.get(i)));
				}
			}
			return serviceList;
		} catch (Exception e) {
			logger.warn("Error trying to get OSGI services for" + clazz.getCanonicalName(), e);
			return null;
		} finally {
			// do not forget to un-get
			if (context != null && !serviceReferencesList.isEmpty()) {
				for (int i = 0; i < serviceReferencesList.size(); i++) {
					context.ungetService(serviceReferencesList.get(i));
				}
			}
		}
	}
	
	/* Returns the list of service reference
	 * @param clazz
	 * @param filter
	 * @param context
	 * @return
	 */
	public static <T> List<ServiceReference<T>> getServiceReferencesList(Class<T> clazz, String filter, BundleContext context) throws InvalidSyntaxException {
		List<ServiceReference<T>> serviceReferencesList = new ArrayList<ServiceReference<T>>();
		ServiceReference<T> serviceReference = null;
		/*
		 * if filter not applied than simply looking up service and adding them in serviceList.If filter applied than
		 * adding all the matched service in the list
		 */
		if (StringTools.notEmpty(filter)) {
			// The filter must be valid LDAP filter syntax, otherwise InvalidSyntaxException is
			// thrown.
			Collection<ServiceReference<T>> serviceReferences = context.getServiceReferences(clazz, filter);
			Iterator<ServiceReference<T>> itr = serviceReferences.iterator();
			while (itr.hasNext()) {
				if (serviceReferences != null && !serviceReferences.isEmpty()) {
					serviceReferencesList.add(itr.next());
				}
			}
		} else {
			serviceReference = context.getServiceReference(clazz);
			if (serviceReference != null) {
				serviceReferencesList.add(serviceReference);
			}
		}
		return serviceReferencesList;
	}
	
	}
