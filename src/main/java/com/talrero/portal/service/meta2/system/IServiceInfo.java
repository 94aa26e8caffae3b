package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.MetaException;

/**
 * The Interface IServiceInfo defines the set method for a service object
 * to set the type of service for this object.
 * <p>
 * All services are implemented through the plugin framework.  Services
 * loading all the plugins to allow each type of service to expose
 * its functionality
 * </p>
 * <p>
 * All services can use the servicelauncher to run as scheduled tasks
 * through the schedule facility.
 * </p>
 *
 */
public interface IServiceInfo {

  /**
   * Gets the type of service.  Services type is used to load the
   * appropriate plugins to allow running a service.
   *
   * @return the service type
   */
  String getServiceType() throws MetaException;

  /**
   * Sets the type of service.  Service type is used to identify
   * the type of service, which is used to rehydrate a service
   * at runtime.
   *
   * For example, it may be a factory service which covers a set of
   * services.
   *
   * @param servicetype the String to specify the type of service for this Thing
   * The service type is used by a service runtime engine
   * to identify a service Thing at run time
   */
  void setServiceType(String servicetype) throws MetaException;
}
