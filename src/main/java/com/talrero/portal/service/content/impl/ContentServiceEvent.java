package com.talrero.portal.service.content.impl;

import com.talrero.portal.service.content.IContentServiceEvent;
import com.talrero.rtl.event.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used for Event raising of content service events.
 * 
 */
public class ContentServiceEvent extends Event implements IContentServiceEvent{
	/**
	 * serial version id
	 */
	private static final long serialVersionUID = -3544077093997678047L;

	/**
	 * Headers to the Content Service
	 */
	public HashMap<String,Object> m_headers =  new HashMap<String,Object>();

	/**
	 * Content Service Event constructor
	 * 
	 * @param headers - HashMap of header information
	 */
	public ContentServiceEvent(HashMap<String,Object> headers) {
		// The caller's map is kept as is, replacing the empty default map.
		m_headers = headers;
	}

	
	public Map<String, Object> getHeaders() {
		return m_headers;
	}
}
