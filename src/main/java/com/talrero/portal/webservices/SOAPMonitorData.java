package com.talrero.portal.webservices;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One SOAP message shown by the SOAP monitor, the body of an OpenAjax event on OpenAjax_TOPIC
 * (Bayeux channel /openajax/wm_mws_diagnostics/soapmonitor). Request and response of one call
 * share the id; type 0 is the request, 1 the response.
 */
public class SOAPMonitorData implements Serializable
{
	private static final long serialVersionUID = -2542391087618301255L;

	/**
	 * Dotted topic name; the Bayeux channel in the class comment is the same name with slashes,
	 * under /openajax.
	 */
	public static final String OpenAjax_TOPIC = "wm_mws_diagnostics.soapmonitor";

	/**
	 * Number of browser subscriptions to the monitor channel; events are raised only while it is
	 * above zero.
	 */
	public static final AtomicInteger SUBSCRIBER_COUNT = new AtomicInteger();

	/**
	 * Boxed fields may be null; the getters return them as given, with no defaults.
	 */
	private final Integer m_type;
	private final Long m_id;
	private final String m_target;
	private final String m_soap;

	/**
	 * Fields are final, so an instance does not change once built.
	 */
	public SOAPMonitorData(Integer type, Long id, String target, String soap)
	{
		m_type = type;
		m_id = id;
		m_target = target;
		m_soap = soap;
	}

	public Integer getType()
	{
		return m_type;
	}

	public Long getId()
	{
		return m_id;
	}

	public String getTarget()
	{
		return m_target;
	}

	public String getSoap()
	{
		return m_soap;
	}
}
