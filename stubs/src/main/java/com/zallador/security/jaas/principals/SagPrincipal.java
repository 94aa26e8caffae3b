/*
 * Stand-in for the login framework of the shared security library (SIN JAAS support), which has
 * no Maven Central artifact. Only what this tree calls is here.
 */
package com.zallador.security.jaas.principals;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A named principal of a domain. Principals of the same class are equal when name and domain are.
 */
public abstract class SagPrincipal implements Principal, Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_name;
	private String m_domain;
	private boolean m_authenticated;
	private final Map<String, Object> m_properties = new HashMap<String, Object>();

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public String getDomain()
	{
		return m_domain;
	}

	public void setDomain(String domain)
	{
		m_domain = domain;
	}

	public boolean isAuthenticated()
	{
		return m_authenticated;
	}

	public void setAuthenticated(boolean authenticated)
	{
		m_authenticated = authenticated;
	}

	public Object getProperty(String name)
	{
		return m_properties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		m_properties.put(name, value);
	}

	public boolean equals(Object obj)
	{
		if (obj == null || obj.getClass() != getClass())
		{
			return false;
		}
		SagPrincipal other = (SagPrincipal) obj;
		return Objects.equals(m_name, other.m_name) && Objects.equals(m_domain, other.m_domain);
	}

	public int hashCode()
	{
		return Objects.hash(getClass().getName(), m_name, m_domain);
	}

	public String toString()
	{
		return (m_domain == null) ? m_name : m_domain + "\\" + m_name;
	}
}
