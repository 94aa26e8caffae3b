/*
 * Starts a content bind on its own thread. asyncBind wraps the store, a cloned service, the URI
 * and the listener in an AsyncProcessor and returns at once; results reach the caller only through
 * the listener.
 */
package com.talrero.portal.service.content;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.system.IURI;

public class AsyncProcessManager
{
	protected static void register(AsyncProcessor processor)
	{
	}
	
	protected static void unRegister(AsyncProcessor processor)
	{
	}
	
	public static void asyncBind(IContentStore content, IContentService service, IURI uri, IContentEventListener listener)
		throws MetaException
	{
		// The worker gets the result of cloneService, not the caller's reference; if cloning
		// throws MetaException it propagates before any thread starts.
		AsyncProcessor processor = new AsyncProcessor(content, service.cloneService(), uri, listener);
		Thread newThread = new Thread(processor, "MWS Async Process Manager");
		newThread.start();
	}
}
