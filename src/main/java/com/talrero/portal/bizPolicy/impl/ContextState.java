package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextState;
import com.talrero.portal.system.IURI;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Snapshot of the session attributes a piece of work read or wrote while the context was tracking:
 * key to trackable value. The state is out of date once a session attribute's current trackable
 * value differs from the recorded one.
 */
public class ContextState extends HashMap<Object, Object> implements IContextState
{
	private static final long serialVersionUID = 2786340170319557318L;

	public ContextState()
	{
		super();
	}

	/**
	 * A serializable stand-in for an attribute value that changes whenever the value changes:
	 * simple values stand for themselves, URIs for their string form, anything else for its class
	 * and hash code.
	 */
	public static Object getTrackableValue(Object value)
	{
		// A missing attribute and a null attribute both map to null, so they compare equal.
		if (value == null)
			return null;
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum)
			return value;
		if (value instanceof IURI)
			return value.toString();
		// A mutable object is tracked only through its class name and hash code, for example
		// "java.util.ArrayList@1f" for hash 31. A change that keeps the hash code is therefore not
		// seen.
		return value.getClass().getName() + '@' + Integer.toHexString(value.hashCode());
	}

	public boolean isOutOfDate(IContext context)
	{
		// With no session attribute map, every recorded key counts as null. An empty state is
		// never out of date.
		Map<Object, Object> sessionAttrs = context.getAttributes(IContext.SCOPE_SESSION);
		for (Map.Entry<Object, Object> entry : entrySet()) {
			Object current = getTrackableValue(sessionAttrs == null ? null : sessionAttrs.get(entry.getKey()));
			if (!Objects.equals(current, entry.getValue()))
				return true;
		}
		return false;
	}
}
