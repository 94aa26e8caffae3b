/*
 * Stand-in for electric.glue.context.ProxyContext of the legacy SOAP library (electric.*), which no
 * public registry serves: the settings of a web-service proxy, here the interceptors it runs on each
 * outbound request and each inbound response, in the order they were added.
 */
package electric.glue.context;

import electric.soap.ISOAPInterceptor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProxyContext {
	private final List<ISOAPInterceptor> outboundSoapRequestInterceptors = new CopyOnWriteArrayList<ISOAPInterceptor>();
	private final List<ISOAPInterceptor> inboundSoapResponseInterceptors = new CopyOnWriteArrayList<ISOAPInterceptor>();

	public void addOutboundSoapRequestInterceptor(ISOAPInterceptor interceptor) {
		outboundSoapRequestInterceptors.add(interceptor);
	}

	public void addInboundSoapResponseInterceptor(ISOAPInterceptor interceptor) {
		inboundSoapResponseInterceptors.add(interceptor);
	}

	public List<ISOAPInterceptor> getOutboundSoapRequestInterceptors() {
		return Collections.unmodifiableList(outboundSoapRequestInterceptors);
	}

	public List<ISOAPInterceptor> getInboundSoapResponseInterceptors() {
		return Collections.unmodifiableList(inboundSoapResponseInterceptors);
	}
}
