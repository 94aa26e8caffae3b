/*
 * Maps relationship names to database ids and stores or removes links between things. init must
 * run first: it fetches the global provider and then fills relMap by loading the relationship
 * things and keying each listed one by its name in the portal system locale's language. invalidate
 * rebuilds that map. registerRelType and unregisterRelType create or destroy a relationship thing,
 * adjust the map and fire refresh event 4. relate and unrelate pass the database ids of two things
 * to stored procedures through a SQL worker.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.IRelatedData;
import com.talrero.portal.service.meta2.system.IRelation;
import com.talrero.portal.service.meta2.system.impl.RelatedData;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;

public class RelationService extends MetaComponent implements IRelationService
{
	private Logger logger = LoggingUtils.getLogger("dataAccess", this.getClass());

	private IGlobalProvider globalProvider = null;

	public RelationService()
	{
	}

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);

		// Resolved in init, so the methods that read the locale depend on init having run.
		globalProvider = PortalSystem.getComponentProvider(IGlobalProvider.class, "global");
		// Must follow the globalProvider lookup, because loadRelations reads the locale language
		// from it.
		loadRelations();
	}

	public IRelatedData getRelatedData(IThingID oID)
	{
		return (IRelatedData) new RelatedData(oID);
	}

	@Override
	public IThingID getRelationIDFromRelType(int reltype)
	{
		// The relation type number is used directly as the id number of a thing of the
		// relationship type.
		return mc.getThingIDService().createThingID("relationship", reltype);
	}

	// cache of relationship names and ids
	Map<String, Integer> relMap = new HashMap<String, Integer>();

	void loadRelations()
	{
		try
		{
			IXType x = mc.getXTypeService().getXType("relationship");
			mc.getThingService().loadThings(x.getID());

			// Filled in a separate map and assigned at the end, so relMap is never left half
			// filled, and a MetaException keeps the previous map and is only logged at debug
			// level.
			Map<String, Integer> map = new HashMap<String, Integer>(37);
			IThingIDList IDList = mc.getQueryService().getSystemThingQuery().listThingsByType(17,
					0, -1);
			// A null list leaves the new map empty, so relMap becomes empty.
			if (IDList != null)
			{
				String lang = globalProvider.getPortalSystemLocale().getLanguage();
				for (int i = 0; i < IDList.size(); i++)
				{
					IRelation rel = (IRelation) IDList.getThingID(i).getThing();
					// Relations that share a name in this language collide on one key, and the
					// later one in the list wins.
					map.put(rel.getName(lang), rel.getDbID());
				}
			}
			relMap = map;
		}
		catch (MetaException e)
		{
			logger.debug(e.getMessage(), e);
		}
	}

	@Override
	public void invalidate()
	{
		loadRelations();
	}

	@Override
	public int getRelType(String Relation)
	{
		// An unknown name yields null here, and the result is whatever Atomic.getInt returns for
		// null.
		Integer i = relMap.get(Relation);
		return Atomic.getInt(i);
	}

	@Override
	public String getRelTypeName(int relType) throws MetaException
	{
		// The name is read from the relationship thing itself, not from relMap, so this also works
		// for types absent from the cache.
		return getRelationIDFromRelType(relType).getThing().getName(
				globalProvider.getPortalSystemLocale().getLanguage());
	}

	public int[] getRelTypes() throws MetaException
	{
		// The loop has an empty body: its update clause stores each unboxed id and advances i,
		// which fills the array in HashMap iteration order, and that order is unspecified.
		int[] types = new int[relMap.size()];
		Iterator<Integer> iter = relMap.values().iterator();
		for (int i = 0; iter.hasNext(); types[i++] = (int) iter.next())
			;
		return types;
	}

	@Override
	public int registerRelType(String Relation) throws MetaException
	{
		IRelation rel;
		IThingID thingID;
		thingID = mc.getThingService().createThing("relationship", null, null);
		rel = (IRelation) thingID.getThing();
		rel.setName(Relation, globalProvider.getLocaleLanguageWithCountry(globalProvider.getPortalSystemLocale()));
		// Cached under the name exactly as passed, so getRelType finds the new id before any
		// reload.
		relMap.put(Relation, rel.getDbID());

		// fire the event raising the refresh flag
		mc.getMetaEventService().fireRefreshEvent(4);
		return rel.getRelType();
	}

	public void unregisterRelType(int relType) throws MetaException
	{
		IRelation rel = (IRelation) getRelationIDFromRelType(relType).getThing();
		// The map entry is found by the relation's current name in the locale language, so this
		// lookup has to happen before destroy.
		relMap.remove(rel.getName(globalProvider.getPortalSystemLocale().getLanguage()));
		rel.destroy();

		// fire the event raising the refresh flag
		mc.getMetaEventService().fireRefreshEvent(4);
	}

	@Override
	public IThingIDList getRelatedIDs(IThingID RefID, int RelType, int StartIndex, int EndIndex) throws MetaException
	{
		return mc.getQueryService().getRelationQuery().getRelatedIDs(RefID, true, RelType, StartIndex, EndIndex);
	}

	public IThingIDList getContainerIDs(IThingID RefID, int RelType, int StartIndex, int EndIndex) throws MetaException
	{
		return mc.getQueryService().getRelationQuery().getContainerIDs(RefID, RelType, StartIndex, EndIndex, false);
	}

	@Override
	public void relate(IThingID fromID, IThingID toID, int RelType) throws MetaException
	{
		checkThingID(fromID);
		checkThingID(toID);
		// The order from id, to id, type is the argument order handed to spInsertRelThing.
		Object[] values = new Object[]
		{ fromID.getDbID(), toID.getDbID(), new Integer(RelType), };
		// The worker is closed on every path, and any exception, including checked SQL ones, is
		// rethrown wrapped in MetaException.
		try (ISqlWorker worker = mc.createWorker())
		{
			worker.executeUpdateProc("spInsertRelThing", values);
		}
		catch (Exception e)
		{
			throw new MetaException(e);
		}
	}

	@Override
	public void unrelate(IThingID fromID, IThingID toID, int RelType) throws MetaException
	{
		checkThingID(fromID);
		checkThingID(toID);
		// A RelType of 0 is sent as ISqlWorker.INTEGER_NULL instead of the number, and toID's id
		// is read through Atomic.getDbID rather than getDbID.
		Object[] values = new Object[]
		{ fromID.getDbID(), Atomic.getDbID(toID),
				(0 == RelType) ? ISqlWorker.INTEGER_NULL : new Integer(RelType), };
		try (ISqlWorker worker = mc.createWorker())
		{
			worker.executeUpdateProc("spRelThingRemove", values);
		}
		catch (Exception e)
		{
			throw new MetaException(e);
		}
	}
}
