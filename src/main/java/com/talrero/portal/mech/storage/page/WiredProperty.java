package com.talrero.portal.mech.storage.page;

import com.talrero.portal.system.IURI;

/**
 * Wire representation.
 *
 */
@SuppressWarnings(value={"unchecked","deprecation","serial"})
public class WiredProperty
{
	/**
	 * Portlet uri.
	 */
	protected IURI m_portlet = null;
	
	/**
	 * Property name.
	 */
	protected String m_property = null; 
	
	/**
	 * Cached string value.
	 */
	protected String m_toString = null;
	

	/**
	 * Creates a wiring for the portlet.
	 */
	public WiredProperty()
	{
		super();
	}

	/**
	 * Creates a wiring for the portlet.
	 */
	public WiredProperty(IURI portlet, String property)
	{
		this();
		m_portlet = portlet;
		m_property = property;
	}

	/**
	 * Copy constructor.
	 */
	public WiredProperty(WiredProperty wiring)
	{
		// The cached string is not copied; the new instance builds its own on first use.
		this(wiring.m_portlet,wiring.m_property);
	}

	/**
	 * Returns the portlet uri.
	 * 
	 * @return The portlet uri.
	 */
	public IURI getPortlet()
	{
		return m_portlet;
	}

	/**
	 * Sets the portlet uri.
	 * 
	 * @param portlet The portlet uri.
	 */
	public void setPortlet(IURI portlet)
	{
		m_portlet = portlet;
		// Clears the cache so toString, equals and hashCode reflect the new portlet.
		m_toString = null;
	}

	/**
	 * Returns the name of the property.
	 * 
	 * @return The property name.
	 */
	public String getProperty()
	{
		return m_property;
	}

	/**
	 * Sets the name of the property.
	 * 
	 * @param property The property name.
	 */
	public void setProperty(String property)
	{
		m_property = property;
		m_toString = null;
	}
	
	public boolean equals(Object o)
	{
		// Two wires are equal when their "portlet:property" strings match. The hash comparison
		// only rejects mismatches early.
		if (o instanceof WiredProperty)
			if (hashCode() == o.hashCode())
				return toString().equals(o.toString());
		return false;
	}
	
	public int hashCode()
	{
		return toString().hashCode();
	}
	
	public String toString()
	{
		// Built once and reused until a setter clears it. For example, a portlet printing as "p1"
		// with property "title" gives "p1:title". A null part prints as "null".
		if (m_toString == null)
		{
			StringBuffer buf = new StringBuffer(256);
			buf.append(m_portlet).append(":").append(m_property);
			m_toString = buf.toString();
		}
		return m_toString;
	}
}
