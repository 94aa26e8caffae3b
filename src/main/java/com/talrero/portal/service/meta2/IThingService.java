/*
 * Creates, loads, caches and refreshes things: they are made by type ID or type name inside an
 * owner container for an acting user, fetched by ID for update, and flushed from local or remote
 * caches. The root folder and root topic are exposed both as objects and as IDs.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.storage.ITopic;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

public interface IThingService extends IMetaComponent {
	/**
	 * These database IDs don't collide with IUserService's ADMIN_DBID 1 and EVERYONE_DBID 4, so
	 * the four constants cover 1 to 4.
	 */
	public static final int ROOTFOLDER_DBID = 2;
	public static final int ROOTTOPIC_DBID = 3;

	@Deprecated IThing getThingFromID(IThingID id, boolean loadIfNotStartup) ;
	
	IThing getThingFromIDForUpdate(IThingID id);

	@Deprecated IThingID getThingIDFromDbID(int ID);

	@Deprecated void cacheThingID( IThingID id);

	void flushCache( IThingID id);

	/**
	 * flushCache takes one ID, flushCacheAll and flushCacheForClasses take an includeRemoteCaches
	 * flag, and flushRemoteCaches targets one ID's remote caches.
	 */
	void flushCacheAll(boolean includeRemoteCaches);

	void flushCacheForClasses(String[] clsName, boolean includeRemoteCaches);

	void flushRemoteCaches( IThingID id);

	IThingIDList undeleteAllUndestroyed()
			throws MetaException;

	void refreshThing(IThingID thingID, boolean isUpdate);

	void refreshLocalThingOnly(IThingID thingID);

	IThingID createThing(int typeID, IThingID ownerContainerID, IThingID actorID) throws MetaException;

	// Bulk migration/sync
	IThingID createThingForMigration(int typeID, Integer dbID, IThingID ownerContainerID, IThingID actorID) 
			throws MetaException;

	IThingID createThing(String typeName,IThingID ownerContainerID, IThingID actorID) throws MetaException;

	IThingID createThingProtected(int typeID,IThingID ownerContainerID, IThingID actorID) throws MetaException;

	IThingID createVersionedThing(IThingID referredID, String threadName, String docID,
			int version, String comment, IThingID actorID)
			throws MetaException;

	boolean exists( IThingID thingID);

	@Deprecated int getThingState( IThingID thingID);

	IFolder getRootFolder();

	IThingID getRootFolderID();

	ITopic getRootTopic();

	IThingID getRootTopicID();

	/**
	 * Takes an int ID base; getDbIdBase returns an int of the same kind.
	 */
	void loadThings(int IDBase)
			throws MetaException;
	
	int getDbIdBase();
}
