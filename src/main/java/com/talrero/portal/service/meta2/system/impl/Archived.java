/*
 * Read-only view of an archived thing, filled lazily from the stored procedure spThingGetArchived,
 * which is keyed by the thing's database id. Each metadata getter first calls loadInfo. That
 * method runs one query, rebuilds the thing id from the stored extended type and caches the
 * results until the object is discarded or deserialized. Besides loading, only destroy and
 * destroyArchive touch stored state: one destroys the live thing through the thing service, the
 * other runs spThingRemoveArchive, and both flush local and remote caches afterwards. The
 * remaining IThing and IArchived mutators do nothing, and most other lookups return null or 0.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.IArchived;
import com.talrero.portal.service.meta2.thing.INote;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.IThingNameInfo;
import com.talrero.portal.service.meta2.thing.IVersionInfo;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.thing.impl.ThingNameInfo;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Collection;
import java.util.Map;

public class Archived extends ThingInfoBase implements IArchived
{
	private static final long serialVersionUID = -4803248513061322833L;

	protected String name;
	protected String desc;
	protected String lang;
	protected IThingID owner;
	protected IThingID deletor;
	protected long created;
	protected long modified; 
	protected long deleted;
	protected long deleteby;
	protected long maxAge;
	protected int aclLevel;
	/**
	 * Caller-supplied payload set through setExtraInfo; transient, so it is null again after
	 * deserialization.
	 */
	protected transient Object data = null;
	/**
	 * Starts at 3 and never changes here, because putState ignores its argument; getState returns
	 * it without calling loadInfo.
	 */
	protected int state = 3;
	/**
	 * False until loadInfo reads it; getIsVersioned does not trigger a load, so it reports false
	 * until some other getter has loaded the record.
	 */
	protected boolean isVersioned = false;

	/**
	 * Transient, so a deserialized copy starts unloaded and its next getter queries the database
	 * again; set only after a fully successful load, so a failed load is retried on the next call.
	 */
	private transient boolean hasArchiveInfo = false;
	
	/**
	 * Stores the id without querying; nothing is read until the first getter that calls loadInfo.
	 */
	public Archived(IThingID id)
	{
		super(id);
	}
	
	public Archived()
	{
	}

	public IThingID getDeletor() throws MetaException
	{
		loadInfo();
		return deletor;
	}

	public long getArchiveDate() throws MetaException
	{
		loadInfo();
		return deleted;
	}

	public long getMaxAge() throws MetaException
	{
		loadInfo();
		return deleteby;
	}

	/**
	 * The deactivate, reactivate and delete variants below do nothing on an archived record and
	 * raise no error.
	 */
	public void deactivate(IThingID opCtx, IThingID idDeletor) throws MetaException
	{
	}
	
	public void deactivate(IThingID idDeletor) throws MetaException
	{
	}
	
	public void reactivate(IThingID opCtx) throws MetaException
	{
	}

	public void delete(long timeToLive, IThingID opCtx, IThingID idDeletor) throws MetaException
	{
	}

	@Override
	public void delete(long timeToLive, IThingID idDeletor) throws MetaException
	{
	}

	/**
	 * Flushing before the lookup keeps getThingFromID from returning a cached entry; after the
	 * destroy, the id is flushed locally again and flushRemoteCaches is called for it.
	 */
	public void destroy() throws MetaException 
	{
		mc.getThingService().flushCache(thingID);
        IThing thing = mc.getThingService().getThingFromID(thingID, true);
        thing.destroy();
        mc.getThingService().flushCache(thingID);
		mc.getThingService().flushRemoteCaches(thingID);
	}
	
	public void destroyArchive() throws MetaException 
	{
		try
		{
			try (ISqlWorker worker = mc.createWorker())
			{
				// The database id is the procedure's only argument; a SQLException is rethrown as
				// MetaException, and the finally block flushes local and remote caches for this id
				// even when the call fails.
				worker.executeUpdateProc("spThingRemoveArchive", new Object[] {thingID.getDbID()});
			}
		}
		catch (SQLException ex)
		{
			throw new MetaException(ex);
		}
		finally
		{
			mc.getThingService().flushCache(thingID);
			mc.getThingService().flushRemoteCaches(thingID);
		}
	}
	
	@Override
	public int getTypeID()
	{
		// Read from thingID, which loadInfo replaces with an id built from the stored extended
		// type, so the value can differ before and after the first load.
		return thingID.getTypeID();
	}
	
	@Override
	public int getXTypeID()
	{
		return thingID.getXTypeID();

	}

	public int getDatasourceID() {
		return mc.getDatasourceID();
	}

	public Integer getDbID() {
		return thingID.getDbID();
	}

	@Override
	public int getState()
	{
		return this.state;
	}

	@Override
	public boolean getIsVersioned()
	{
		return this.isVersioned;
	}

	@Override
	public IVersionInfo getVersionInfo()
	{
		// Archived records carry no version details; always null.
		return null;
	}

	@Override
	public Time getCreationDate() throws MetaException
	{
		loadInfo();
		// The stored long is handed to java.sql.Time, which takes milliseconds since the epoch.
		return new Time(created);
	}
	
	@Override
	public Time getLastModifiedDate() throws MetaException
	{
		loadInfo();
		return new Time(modified);
	}

	@Override
	public void setModified(IThingID impersonatingId) throws MetaException {}
	
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public String getThingLang() throws MetaException
	{
		loadInfo();
		return lang;
	}

	@Override
	public String getName() throws MetaException
	{
		loadInfo();
		return name;
	}

	@Override
	public String getName(String strISOLanguage) throws MetaException
	{
		// The language argument is ignored: every language gets the single name taken from
		// ThingNameInfo; getDescription(String) behaves the same way.
		loadInfo();
		return name;
	}

	@Override
	public String getDescription() throws MetaException
	{
		loadInfo();
		return desc;
	}

	@Override
	public String getDescription(String strISOLanguage) throws MetaException
	{
		loadInfo();
		return desc;
	}

	@Override
	public IThingID getOwnerID() throws MetaException
	{
		loadInfo();
		return owner;
	}

	@Override
	public int getAuthLevel() throws MetaException
	{
		loadInfo();
		return aclLevel;
	}
	
	@Override
	public IThingID getThingID() 
	{
		return thingID;
	}

	/**
	 * Runs spThingGetArchived at most once per successful load, with the database id as its only
	 * input and nine typed outputs, then copies them into the fields; getDbID is read before
	 * thingID is replaced, so the query and the rebuilt id share the same database id.
	 */
	private void loadInfo() throws MetaException
	{
		if (hasArchiveInfo)
			return;
		
		try
		{
			try (ISqlWorker w = mc.createWorker())
			{
				// Output positions as read below: 0 extended type id, 1 versioned flag, 4 owner
				// id, 5 and 6 timestamps, 7 deletor id, 8 access level; length and order must
				// match the procedure's out parameters.
				int [] outTypes = new int [] {
					Types.INTEGER, Types.BIT, Types.BIT, Types.BIT, 
					Types.INTEGER, Types.NUMERIC, Types.NUMERIC, 
					Types.INTEGER, Types.INTEGER
				};
				
				Object [] rgo = w.executeQueryProcOut( 
					"spThingGetArchived", 
					new Object [] {getDbID()}, 
					outTypes
				);
				
				int xtypeID = Atomic.getInt(rgo[0]);
				// Rebuilds the thing id with the type read from the database while keeping the
				// same database id.
				thingID = mc.getThingIDService().createThingID(xtypeID, getDbID());
				
				this.isVersioned = Atomic.getBoolean(rgo[1]);
				
				// Owner and deletor arrive as integer ids and become thing ids through
				// Atomic.createValidThingId.
				this.owner = Atomic.createValidThingId(Atomic.getInt(rgo[4]), mc);
				this.deletor = Atomic.createValidThingId(Atomic.getInt(rgo[7]), mc);

				this.created = Atomic.getLong(rgo[5]);
				this.modified = Atomic.getLong(rgo[6]);
				this.deleted = Atomic.getLong(rgo[6]);
				this.maxAge = 0;
				
				this.aclLevel = Atomic.getInt(rgo[8]);
				
				// Name and description come from ThingNameInfo for the rebuilt id, not from the
				// procedure outputs.
				ThingNameInfo tni = new ThingNameInfo(thingID);
				this.name = tni.getName();
				this.desc = tni.getDescription();
			}
		}
		catch (SQLException e)
		{
			// Left false so the next getter runs the query again instead of returning default
			// field values.
			this.hasArchiveInfo = false;
			throw new MetaException(e);
		}
		// Reached only when the block completed without any exception; a MetaException or runtime
		// exception thrown inside also leaves the flag false.
		this.hasArchiveInfo = true;
	}

	public void setExtraInfo(Object o)
	{
		data = o;
	}

	public Object getExtraInfo()
	{
		return data;
	}

	/**
	 * Null and objects that are not IThing are rejected here; any other object is compared by the
	 * superclass.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}

		if (!(o instanceof IThing))
		{
			return false;
		}

		return super.equals(o);
	}

	/**
	 * The container, copy, relation, property, naming, note and sort methods from here on are
	 * inert: setters do nothing, and lookups return null or 0 without throwing.
	 */
	@Override
	public int addToContainer(IThingID targetID) throws MetaException
	{
		return 0;
	}

	@Override
	public IThingID copy(IThingID opCtx, IThingID id, IMetaContext src) throws MetaException
	{
		return null;
	}

	public IThingIDList getRoles(int start, int count) throws MetaException
	{
		return null;
	}

	public void onLoad() throws MetaException
	{
	}

	public IThingID onSave(IThingID idParent, IThingID idOwner, IMetaContext src) throws MetaException
	{
		return null;
	}

	@Override
	public void loadExtendedInfo() throws MetaException
	{
	}

	@Override
	public void saveExtendedInfo() throws MetaException
	{
	}

	@Override
	public void relate(IThingID id, boolean mode, int cycles) throws MetaException
	{
	}

	@Override
	public void removeFromContainer(IThingID containerID) throws MetaException
	{
	}

	@Override
	public DifferenceMap setProperties(Map<String, ?> props) throws MetaException
	{
		return null;
	}

	@Override
	public IThingID setXTypeID(int xtypeID) throws MetaException
	{
		return null;
	}

	@Override
	public void unrelate(IThingID id, boolean mode, int cycle) throws MetaException
	{
	}

	@Override
	public IThingID getStyleID() throws MetaException
	{
		return null;
	}

	@Override
	public void putThingInfo(IThingID id, IThingID id2, int level)
	{
	}

	@Override
	public void setThingInfo(IThingID id1, IThingID id2, int level) throws MetaException
	{
	}

	@Override
	public IThingID getParentID() throws MetaException
	{
		return null;
	}

	public void putParentID(IThingID id)
	{
	}
	
	@Override
	public void setParentID(IThingID id) throws MetaException
	{
	}

	@Override
	public void putDates(Time creationDate, Time lastModifiedDate)
	{
	}

	@Override
	public void setModified() throws MetaException
	{
	}

	@Override
	public Collection<IThingNameInfo.INameAtom> getNames() throws MetaException
	{
		return null;
	}

	@Override
	public Collection<String> getAllLanguages() throws MetaException
	{
		return null;
	}

	@Override
	public void putNameDesc(String name, String desc, String lang)
	{
	}

	@Override
	public void setDescription(String desc) throws MetaException
	{
	}

	@Override
	public void setDescription(String desc, String lang) throws MetaException
	{
	}

	@Override
	public void setName(String name) throws MetaException
	{
	}

	@Override
	public void setName(String name, String lang) throws MetaException
	{
	}

	@Override
	public void setNameDesc(String name, String desc, String lang) throws MetaException
	{
	}

	@Override
	public String getInfo() throws MetaException
	{
		return null;
	}

	@Override
	public void putInfo(String info)
	{
	}

	@Override
	public void setInfo(String info) throws MetaException
	{
	}

	public void evictCallback()
	{
	}
	
	public void refreshCallback()
	{
	}
	
	@Override
	public void addNote(IThingID user, String msg, long date) throws MetaException
	{
	}

	@Override
	public IListView<INote> getNotes() throws MetaException
	{
		return null;
	}

	@Override
	public void removeNote(int id) throws MetaException
	{
	}

	public String getKeywords() throws MetaException
	{
		return null;
	}

	public void putKeywords(String keywords)
	{
	}
	
	public void setKeywords(String keywords) throws MetaException
	{
	}

	/**
	 * Both put methods ignore their arguments, so isVersioned and state keep their defaults or
	 * loaded values.
	 */
	@Override
	public void putIsVersioned(boolean isVersioned) {
	}

	@Override
	public void putState(int state) {
	}

	@Override
	public int getSortID() throws MetaException
	{
		return 0;
	}

	@Override
	public void setSortID(int id) throws MetaException
	{
	}

	public void putSortInfo(int nSortID)
	{
	}

	public IURI getTreePath() throws MetaException
	{
		return null;
	}

	@Override
	public void loadThings(IXType xtype) throws MetaException { }
}
