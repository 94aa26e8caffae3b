/*
 * Record of one content operation holding the service, store, URI, operation code and any
 * exception; fields are private and have only getters. The constructor is protected, so events are
 * created within this package or by subclasses, as AsyncProcessor does for bind start and finish.
 */
package com.talrero.portal.service.content;

import com.talrero.portal.system.IURI;

/**
 * Asynchronous bind/lookup events
 */
public class ContentEvent 
{
	/**
	 * Operation codes returned by getOperation; AsyncProcessor sends only the two bind codes.
	 */
	public static final int OP_CONTENT_BIND_START  = 1;
	public static final int OP_CONTENT_BIND_FINISH = 2;
	public static final int OP_CONTENT_LOOKUP      = 3;
	public static final int OP_CONTENT_DESTROY     = 4;
	
	private IContentService m_service = null;
	private IContentStore m_store = null;
	private IURI m_uri = null;
	private int m_operation = 0;
	private Exception m_exception = null;

	protected ContentEvent(IContentService service, IContentStore store, IURI uri, int operation, Exception e)
	{
		m_service = service;
		m_store = store;
		m_uri = uri;
		m_operation = operation;
		// AsyncProcessor passes null here for the start event and for a successful finish.
		m_exception = e;
	}
	
	public Exception getException()
	{
		return m_exception;
	}

	public int getOperation()
	{
		return m_operation;
	}

	public IContentService getContentService()
	{
		return m_service;
	}

	public IContentStore getContentStore()
	{
		return m_store;
	}
	
	public IURI getUri()
	{
		return m_uri;
	}

}
