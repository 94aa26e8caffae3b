package com.talrero.portal.service.access.impl;

import com.talrero.portal.service.access.IAclResource;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * Base of the resources listed by the ACL managers: an id and a display name, plus the named
 * properties (created_by, resource_name, info_link, ...) shown as columns of a resource list.
 */
public abstract class BaseAclResource implements IAclResource
{
	protected String id;
	protected String name;

	public BaseAclResource(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The keys of the properties this resource provides.
	 */
	public abstract Object[] getPropertyKeys();

	/**
	 * The value of the named property, or null when the resource has none.
	 */
	public abstract Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException;

	public abstract boolean hasProperty(Object propertyKey);

	public String toString()
	{
		// Falls back to the id when no display name was given, so a resource built with a null
		// name still prints its id.
		return name != null ? name : id;
	}
}
