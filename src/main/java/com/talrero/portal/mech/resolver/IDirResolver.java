package com.talrero.portal.mech.resolver;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

import java.util.Map;

/**
 * Resolver for names defined in "directories".
 * 
 */
public interface IDirResolver {
	
	/**
	 * resolve the name defined in the given directory using the given context.
	 */
	public Object resolve(IURI directory, String name, Map<String, ? extends Object> context)
		throws PortalException;
}
