/*
 * Holds the install version string, install date and source type of one recorded portal version.
 * Equality and hashing use only the version string.
 */
package com.talrero.portal.system.boot;

import java.util.Date;
import java.util.Objects;

public class PortalVersionInfo
{
	String m_portalInstallVersion;
	Date m_portalInstallDate;
	String m_portalSourceType;

	PortalVersionInfo(String portalInstallVersion, Date portalInstallDate, String portalSourceType)
	{
		super();
		m_portalInstallVersion = portalInstallVersion;
		m_portalInstallDate = portalInstallDate;
		m_portalSourceType = portalSourceType;
	}

	public String getPortalInstallVersion()
	{
		return m_portalInstallVersion;
	}

	public Date getPortalInstallDate()
	{
		return m_portalInstallDate;
	}

	public String getPortalSourceType()
	{
		return m_portalSourceType;
	}

	@Override
	public boolean equals(Object obj )
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Rows with the same version but different dates or sources compare equal, so list lookups
		// match by version alone.
		return this.m_portalInstallVersion.equals(((PortalVersionInfo) obj).m_portalInstallVersion);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(m_portalInstallVersion);
	}
}
