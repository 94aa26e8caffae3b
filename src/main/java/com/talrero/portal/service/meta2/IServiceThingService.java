/*
 * Creates, finds and removes service things, each named by a name and a type string and backed by
 * a thing ID. The IDs can be listed for all types or for one type.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.system.IServiceThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

import java.util.List;

public interface IServiceThingService extends IMetaComponent {
	IThingID createService(String name, String type, IThingID actorID, IThingID xtypeID) throws MetaException;

	void removeService(IThingID serviceID) throws MetaException;

	/**
	 * The lookup needs both name and type, the same pair given to createService.
	 */
	IThingID getServiceByName(String name, String type) throws MetaException;

	IServiceThing getServiceThingFromID(IThingID serviceID);

	IThingIDList getServiceIDs() throws MetaException;

	IThingIDList getServiceIDs(String type) throws MetaException;
	
	List<String> getServiceTypes() throws MetaException;

	void invalidate();
}
