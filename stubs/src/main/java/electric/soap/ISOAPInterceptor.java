/*
 * Stand-in for electric.soap.ISOAPInterceptor of the legacy SOAP library (electric.*), which no
 * public registry serves: called with each SOAP message passing a proxy and the context of its call.
 */
package electric.soap;

import electric.util.Context;

public interface ISOAPInterceptor {
	void intercept(SOAPMessage message, Context messageContext);
}
