package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.thing.IThing;

/**
 * The Interface IServiceThing provides basic support for operations on a service object.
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
public interface IServiceThing extends IThing, IServiceInfo {

}
