/*
 * Plain mutable holder for one attribute mapping. The three strings start as null and change only
 * through the setters, which store the value without checking it, so a caller must not assume any
 * of them is filled.
 */
package com.talrero.portal.webapp.config.impl;

import com.talrero.portal.webapp.config.ICafPortalAppUserAttribute;

import java.io.Serializable;

/**
 * Maps a logical user attribute of a portlet application to an attribute of a portal principal
 * attribute provider.
 */
public class CafPortalAppUserAttribute implements ICafPortalAppUserAttribute, Serializable
{
	/**
	 * Fixed so that serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = -8201736524128943715L;

	private String fLogicalAttributeName;
	private String fPortalAttributeProviderURI;
	private String fPortalAttributeName;

	public CafPortalAppUserAttribute()
	{
	}

	public String getLogicalAttributeName()
	{
		return fLogicalAttributeName;
	}

	public void setLogicalAttributeName(String name)
	{
		fLogicalAttributeName = name;
	}

	public String getPortalAttributeProviderURI()
	{
		return fPortalAttributeProviderURI;
	}

	public void setPortalAttributeProviderURI(String uri)
	{
		fPortalAttributeProviderURI = uri;
	}

	public String getPortalAttributeName()
	{
		return fPortalAttributeName;
	}

	public void setPortalAttributeName(String name)
	{
		fPortalAttributeName = name;
	}
}
