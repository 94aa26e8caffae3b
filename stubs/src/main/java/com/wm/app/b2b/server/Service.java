/*
 * Stand-in for com.wm.app.b2b.server.Service of the integration server, which no public registry
 * serves. doInvoke runs a service inside the server's own JVM; outside an integration server there is
 * no service to run, so every call fails with a ServiceException naming the service.
 */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

public class Service
{
	public static IData doInvoke(NSName service, IData input)
		throws ServiceException
	{
		throw new ServiceException("Service " + service + " is not available: this process is not an integration server");
	}
}
