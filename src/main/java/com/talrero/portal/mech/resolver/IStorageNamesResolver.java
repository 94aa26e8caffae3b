package com.talrero.portal.mech.resolver;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Map;

/**
 * Resolver for names defined in toStorageNames elements.
 * 
 */
public interface IStorageNamesResolver

{
 
	/**
	 * resolve the name defined in toStorageNames element using the given thingID
	 */
    public Object resolve(IThingID objectID, String name, Map<String, ? extends Object> context, String namespace) throws PortalException;
    
    /**
	 * resolve the name defined in toStorageNames element using the given path
	 */
    public Object resolve(String docPath, String name, Map<String, ? extends Object> context, String namespace) throws PortalException; 
}
