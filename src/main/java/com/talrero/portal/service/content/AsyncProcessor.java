/*
 * Runnable that performs one content bind off the caller's thread and reports progress to a
 * listener. run sends a start event, binds the store under the URI, then sends a finish event. On
 * MetaException the error is logged and the finish event carries it. Registration with
 * AsyncProcessManager happens in the constructor and is undone in run's finally block.
 */
package com.talrero.portal.service.content;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.system.IURI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncProcessor implements Runnable
{
	protected IContentStore m_content = null;
	protected IContentService m_service = null;
	protected IURI m_uri = null;
	protected IContentEventListener m_listener = null;

	private static Logger logger = LoggerFactory.getLogger(AsyncProcessor.class);

	public AsyncProcessor(IContentStore content, IContentService service, IURI uri, IContentEventListener listener)
	{
		m_content = content;
		m_service = service;
		m_uri = uri;
		m_listener = listener;
		
		AsyncProcessManager.register(this);
	}

	public void run()
	{
		try
		{
			notify(ContentEvent.OP_CONTENT_BIND_START, null);
			// m_uri is replaced by the bound URI before the finish event, so that event carries
			// the new location rather than the parent.
			m_uri = m_service.bind(m_uri, m_content);
			notify(ContentEvent.OP_CONTENT_BIND_FINISH, null);
		}
		catch (MetaException e)
		{
			logger.error(e.getMessage(), e);
			
			// On failure m_uri is still the parent URI passed in, and the event's exception is
			// non-null.
			notify(ContentEvent.OP_CONTENT_BIND_FINISH, e);
		}
		finally
		{
			AsyncProcessManager.unRegister(this);
		}
	}

	private void notify(int operation, Exception e)
	{
		// With no listener the bind still runs, but no events are sent.
		if (m_listener != null)
		{
			// Bind events have the new uri in them.
			m_listener.onContentEvent(new ContentEvent(m_service, m_content, m_uri, operation, e));
		}
	}
}
