/*
 * Joins the thing contract with system component data and lets a component provider be attached to
 * the object.
 */
package com.talrero.portal.service.meta2.storage;

import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;

/*********************************************************************
 * Intelliscope Portal pluggable component data. 
 *
 **********************************************************************/
public interface IThingComponentData extends IThing, IComponentData {

	/**
	 * A public string constant available to every implementer and caller through the interface.
	 */
	public static final String COMPONENTCLASSNAME = "componentClassName";

	/**
	 * This is the only method added here, and it returns nothing, so the provider is handed to the
	 * object rather than read from it.
	 */
	public void setComponentProvider(IComponentProvider provider);
	
}
